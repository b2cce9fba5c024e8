/*
 * In-place forward FFT of n real points (n a power of two), not normalised. The result is packed
 * into the input array: bin i's real part at [i] and its imaginary part at [n-i], for 0 < i < n/2;
 * the DC bin at [0] and the Nyquist bin at [n/2].
 */
package awa.viva;

public class FFT
{
	private final int sign;

	// sign is the exponent's direction as the callers give it (1: forward, e^(-2*pi*i*k*t/n)).
	public FFT(int sign)
	{
		this.sign = sign;
	}

	public void RFFT(float[] data, int n)
	{
		double[] re = new double[n], im = new double[n];
		for (int i = 0, bits = Integer.numberOfTrailingZeros(n); i < n; i++)
		{
			re[Integer.reverse(i) >>> (32 - bits)] = data[i];
		}
		for (int len = 2; len <= n; len <<= 1)
		{
			double angle = -sign * 2 * Math.PI / len;
			for (int k = 0; k < len / 2; k++)
			{
				double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
				for (int start = 0; start < n; start += len)
				{
					int a = start + k, b = a + len / 2;
					double tr = re[b] * wr - im[b] * wi, ti = re[b] * wi + im[b] * wr;
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
				}
			}
		}
		data[0] = (float) re[0];
		data[n / 2] = (float) re[n / 2];
		for (int i = 1; i < n / 2; i++)
		{
			data[i] = (float) re[i];
			data[n - i] = (float) im[i];
		}
	}
}
