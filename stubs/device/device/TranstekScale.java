// Stand-in for a Transtek scale (9154 BK3R, 9154 WH3R, 9159): see Device. In pairing mode it
// advertises "1" and its model token and hands out its password; once paired it advertises "0",
// the token and the broadcast id it was given, asks for the password XORed with a random number,
// and after the app's time write sends its reading: weight, then body fat, water and muscle,
// and drops the link.
package device;

import java.util.Random;
import java.util.UUID;

public class TranstekScale extends Device
{
	static final UUID SERVICE = UUID.fromString("00007882-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");
	static final UUID INFORMATION = UUID.fromString("00008a82-0000-1000-8000-00805f9b34fb");
	static final UUID NEW_MEASUREMENT = UUID.fromString("00008a21-0000-1000-8000-00805f9b34fb");
	static final UUID APPEND_MEASUREMENT = UUID.fromString("00008a22-0000-1000-8000-00805f9b34fb");
	static final long SECONDS_1970_TO_2010 = 1262304000L;

	private final String model_m;
	private final byte[] password_m = new byte[4];
	private final byte[] random_m = new byte[4];
	private String broadcastId_m;
	private boolean paired_m;
	private boolean passwordChecked_m;
	private double[] reading_m;

	public TranstekScale(String address, String model)
	{
		this(address, model, SERVICE, WRITE, INFORMATION, NEW_MEASUREMENT, APPEND_MEASUREMENT);
	}

	protected TranstekScale(String address, String model, UUID service, UUID... characteristics)
	{
		super(address, service, characteristics);
		model_m = model;
		new Random().nextBytes(password_m);
	}

	// what the next weighing measures: kg and per cent of body fat, water and muscle
	public void weigh(double weight, double fat, double water, double muscle)
	{
		reading_m = new double[] { weight, fat, water, muscle };
	}

	public boolean paired()
	{
		return paired_m;
	}

	@Override
	protected String name()
	{
		return paired_m ? "0" + model_m + broadcastId_m : "1" + model_m;
	}

	@Override
	protected void subscribed(UUID characteristic)
	{
		if (!characteristic.equals(INFORMATION))
			return;
		if (!paired_m)
			notify(INFORMATION, join(new byte[] { (byte) 0xA0 }, password_m));
		else
		{
			new Random().nextBytes(random_m);
			random_m[0] |= 0x10;
			notify(INFORMATION, join(new byte[] { (byte) 0xA1 }, random_m));
		}
	}

	@Override
	protected void answer(UUID characteristic, byte[] written)
	{
		switch (written[0])
		{
			case 0x21:
				broadcastId_m = String.format("%02X%02X%02X%02X", written[1], written[2], written[3], written[4]);
				notify(INFORMATION, (byte) 0x83, (byte) users());
				break;
			case 0x22:
				paired_m = broadcastId_m != null;
				break;
			case 0x20:
				passwordChecked_m = true;
				for (int i = 0; i < 4; i++)
					passwordChecked_m &= written[i + 1] == (byte) (password_m[i] ^ random_m[i]);
				break;
			case 0x02:
				if (passwordChecked_m && reading_m != null)
				{
					sendReading(reading_m);
					reading_m = null;
					disconnect();
				}
				break;
		}
	}

	// how many user slots it has
	protected int users()
	{
		return 4;
	}

	protected void sendReading(double[] reading)
	{
		long time = System.currentTimeMillis() / 1000 - SECONDS_1970_TO_2010;
		byte[] weight = join(little(Math.round(reading[0] * 10), 3), new byte[] { -1 });
		notify(NEW_MEASUREMENT, join(new byte[] { 0x01 }, weight, little(time, 4)));
		notify(APPEND_MEASUREMENT, join(new byte[] { 0x2C }, weight, sfloat(reading[1]), sfloat(reading[2]), sfloat(reading[3])));
	}
}
