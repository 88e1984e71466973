// Stand-in for the Enlighting 9088 weight scale: see Device. Commands and answers share the
// command characteristic and start with the command id. It keeps each user slot's gender, age,
// height and display units, its own clock, and the weighings since the app last deleted them.
package device;

import com.melrevo.mibody.DataSource.BleEnlighting9088;

import java.util.ArrayList;
import java.util.UUID;

public class Enlighting9088 extends Device
{
	private final byte[][] users_m = new byte[9][5];
	private final ArrayList<byte[]> weighings_m = new ArrayList<>();

	public Enlighting9088(String address)
	{
		super(address, BleEnlighting9088.SERVICE_UUID, BleEnlighting9088.COMMAND_UUID, BleEnlighting9088.RECORD_DATA_UUID, BleEnlighting9088.LIVE_WEIGHT_UUID);
	}

	// a weighing, in kg
	public void weigh(double weight)
	{
		weighings_m.add(join(little(System.currentTimeMillis() / 1000, 4), little(Math.round(weight * 10), 2), new byte[9], little(Math.round(weight * 22.0462), 2)));
	}

	@Override
	protected String name()
	{
		return BleEnlighting9088.deviceName;
	}

	@Override
	protected void answer(UUID characteristic, byte[] written)
	{
		switch (written[0])
		{
			case 0x08:
				reply(0x08, written[1], (byte) weighings_m.size());
				break;
			case 0x09:
				reply(0x09, join(new byte[] { written[1], written[2] }, weighings_m.get(written[2])));
				break;
			case 0x0a:
				weighings_m.clear();
				reply(0x0a, (byte) 0);
				break;
			case 0x02:
				reply(0x02, little(System.currentTimeMillis() / 1000, 4));
				break;
			case 0x04:
				reply(0x04, join(new byte[] { written[1] }, users_m[written[1]]));
				break;
			case 0x03:
			case 0x0e:
				System.arraycopy(written, 2, users_m[written[1]], 0, 5);
				reply(written[0], (byte) 0);
				break;
			case 0x01:
			case 0x0b:
				reply(written[0], (byte) 0);
				break;
		}
	}

	private void reply(int id, byte... data)
	{
		notify(BleEnlighting9088.COMMAND_UUID, join(new byte[] { (byte) id }, data));
	}
}
