// Stand-in for the Bluetooth scales and blood-pressure monitors that the app pairs with: a device
// that can't be had here, played through Robolectric's Bluetooth shadows. It advertises its name,
// offers the service and characteristics that its device class looks up, and answers the app's
// writes with the byte sequences that class decodes, built from the values it is given.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;

public abstract class Device
{
	static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;

	private final String address_m;
	private final BluetoothGattService service_m;
	private final Handler handler_m = new Handler(Looper.getMainLooper());
	private final Queue<Runnable> notifications_m = new ArrayDeque<>();
	private BluetoothGattCallback app_m;
	private BluetoothGatt gatt_m;
	private boolean sending_m;
	private final ArrayList<String> written_m = new ArrayList<>();

	protected Device(String address, UUID service, UUID... characteristics)
	{
		address_m = address;
		service_m = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID uuid : characteristics)
		{
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, PROPERTIES, BluetoothGattCharacteristic.PERMISSION_WRITE);
			characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
			service_m.addCharacteristic(characteristic);
		}
	}

	// the name it advertises now
	protected abstract String name();

	// answers what the app wrote to a characteristic
	protected abstract void answer(UUID characteristic, byte[] written);

	// the app has turned on notifications for a characteristic
	protected void subscribed(UUID characteristic)
	{
	}

	// every command the app wrote, as hex
	public ArrayList<String> written()
	{
		return written_m;
	}

	// one advertisement, heard by every scan the app runs
	public void advertise()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address_m);
		shadowOf(device).setName(name());
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		byte[] name = name().getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[name.length + 2];
		record[0] = (byte) (name.length + 1);
		record[1] = 9;
		System.arraycopy(name, 0, record, 2, name.length);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			scan.onLeScan(device, -60, record);
	}

	private void connected(BluetoothGatt gatt)
	{
		gatt_m = gatt;
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		app_m = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback()
		{
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
			{
				app_m.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status)
			{
				app_m.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
			{
				subscribed(descriptor.getCharacteristic().getUuid());
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
			{
				byte[] written = characteristic.getValue().clone();
				app_m.onCharacteristicWrite(gatt, characteristic, status);
				StringBuilder hex = new StringBuilder();
				for (byte b : written)
					hex.append(String.format("%02X", b));
				written_m.add(hex.toString());
				answer(characteristic.getUuid(), written);
			}
		});
		shadow.addDiscoverableService(service_m);
		for (BluetoothGattCharacteristic characteristic : service_m.getCharacteristics())
			shadow.allowCharacteristicNotification(characteristic);
		handler_m.post(() -> shadow.notifyConnection(address_m));
	}

	// sends bytes on a characteristic; one at a time, each after the app has read the one before
	protected void notify(UUID characteristic, byte... value)
	{
		send(() ->
		{
			BluetoothGattCharacteristic target = service_m.getCharacteristic(characteristic);
			target.setValue(value);
			app_m.onCharacteristicChanged(gatt_m, target);
		});
	}

	// drops the link once what it has queued is sent
	protected void disconnect()
	{
		send(() -> shadowOf(gatt_m).notifyDisconnection(address_m));
	}

	private void send(Runnable next)
	{
		notifications_m.add(next);
		if (!sending_m)
		{
			sending_m = true;
			handler_m.postDelayed(this::sendNext, 100);
		}
	}

	private void sendNext()
	{
		Runnable next = notifications_m.poll();
		if (next == null)
		{
			sending_m = false;
			return;
		}
		next.run();
		handler_m.post(this::sendNext);
	}

	// little-endian bytes of a value
	protected static byte[] little(long value, int count)
	{
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
			bytes[i] = (byte) (value >> (8 * i));
		return bytes;
	}

	protected static byte[] join(byte[]... parts)
	{
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] part : parts)
			joined.write(part, 0, part.length);
		return joined.toByteArray();
	}

	// IEEE 11073 16-bit float: a 4-bit exponent over a 12-bit mantissa, with one decimal
	protected static byte[] sfloat(double value)
	{
		int mantissa = (int) Math.round(value * 10) & 0x0FFF;
		return little((0xF << 12) | mantissa, 2);
	}
}
