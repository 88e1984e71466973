// Stand-in for a Transtek blood-pressure monitor (9192 BPA, 9154 BPW): see Device and
// TranstekScale, whose pairing it shares. Its reading is systolic, diastolic (mmHg), mean
// arterial pressure, time and pulse, on the measurement characteristic.
package device;

import java.util.UUID;

public class TranstekMonitor extends TranstekScale
{
	static final UUID SERVICE = UUID.fromString("00007889-0000-1000-8000-00805f9b34fb");
	static final UUID MEASUREMENT = UUID.fromString("00008a91-0000-1000-8000-00805f9b34fb");

	public TranstekMonitor(String address, String model)
	{
		super(address, model, SERVICE, WRITE, INFORMATION, MEASUREMENT);
	}

	// what the next measurement finds: systolic and diastolic in mmHg, pulse per minute
	public void measure(double systolic, double diastolic, double pulse)
	{
		weigh(systolic, diastolic, pulse, 0);
	}

	@Override
	protected int users()
	{
		return 2;
	}

	@Override
	protected void sendReading(double[] reading)
	{
		long time = System.currentTimeMillis() / 1000 - SECONDS_1970_TO_2010;
		double mean = reading[1] + (reading[0] - reading[1]) / 3;
		notify(MEASUREMENT, join(new byte[] { 0x06 }, sfloat(reading[0]), sfloat(reading[1]), sfloat(mean), little(time, 4), sfloat(reading[2])));
	}
}
