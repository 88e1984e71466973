// Stand-in for the Healthscale 9192 analyser scale: see Device. Commands come as {9, length, id,
// ...} and answers go back as {8, length, id, ...}. It keeps each user slot's gender, age, height
// and display units, its own clock, and the readings taken since the app last deleted them; each
// reading is sent as two frames, numbered among all the frames of the batch.
package device;

import com.melrevo.mibody.DataSource.BleHealthscale9192;

import java.util.ArrayList;
import java.util.UUID;

public class Healthscale9192 extends Device
{
	private final byte[][] users_m = new byte[9][4];
	private final ArrayList<byte[][]> readings_m = new ArrayList<>();
	private int user_m;

	public Healthscale9192(String address)
	{
		super(address, BleHealthscale9192.SERVICE_UUID, BleHealthscale9192.WRITE_UUID, BleHealthscale9192.NOTIFY_UUID);
	}

	// a weighing by the last user set up: kg, body fat, water and muscle (%), bone (kg), BMR, BMI
	public void weigh(double weight, double fat, double water, double muscle, double bone, int bmr, double bmi)
	{
		byte[] time = big(System.currentTimeMillis() / 1000, 4);
		readings_m.add(new byte[][] {
			join(new byte[] { 0 }, time, big(Math.round(weight / 0.05), 2), big(Math.round(fat * 10), 2), big(Math.round(water * 10), 2)),
			join(new byte[] { 0 }, big(Math.round(muscle * 10), 2), new byte[] { (byte) Math.round(bone * 10) }, big(bmr, 2), big(Math.round(bmi * 10), 2)) });
	}

	@Override
	protected String name()
	{
		return BleHealthscale9192.deviceName;
	}

	@Override
	protected void answer(UUID characteristic, byte[] written)
	{
		if (written.length < 3 || written[0] != 9)
			return;
		switch (written[2])
		{
			case 0x07:
				user_m = written[3];
				reply(0x07, (byte) user_m, (byte) (readings_m.size() * 2));
				if (!readings_m.isEmpty())
					sendFrame(1);
				break;
			case 0x08:
				if (written[4] < written[3])
					sendFrame(written[4] + 1);
				break;
			case 0x0a:
				readings_m.clear();
				reply(0x0a, written[3], (byte) 0);
				break;
			case 0x02:
				reply(0x02, big(System.currentTimeMillis() / 1000, 4));
				break;
			case 0x04:
				user_m = written[3];
				reply(0x04, join(new byte[] { (byte) user_m }, users_m[user_m]));
				break;
			case 0x03:
				user_m = written[3];
				System.arraycopy(written, 4, users_m[user_m], 0, 4);
				reply(0x03, (byte) 0);
				break;
			case 0x01:
			case 0x0b:
				reply(written[2], (byte) 0);
				break;
		}
	}

	private void sendFrame(int number)
	{
		byte[] frame = readings_m.get((number - 1) / 2)[(number - 1) % 2];
		reply(0x08, join(new byte[] { (byte) (readings_m.size() * 2), (byte) number }, frame));
	}

	private void reply(int id, byte... data)
	{
		notify(BleHealthscale9192.NOTIFY_UUID, join(new byte[] { 8, (byte) (data.length + 3), (byte) id }, data));
	}

	private static byte[] big(long value, int count)
	{
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
			bytes[i] = (byte) (value >> (8 * (count - 1 - i)));
		return bytes;
	}
}
