/*
 * Runs a fixed-point feed-forward network with one hidden layer whose weights come from numbered
 * class-path resources. The constructor reads all weights once, reporting load progress through
 * RalreTec_2. The static block loads the shared table e from /data/e. evaluate adds weighted
 * inputs into the reused hidden array and squashes each sum through e. It then does the same for
 * the outputs, which it writes into the shared out array.
 */
package RalreTec.ai;

import RalreTec.RalreTec_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BgLightNeuralNet {
	private static final byte BASE = 22;
	/**
	 * ONE = 2^22 = 4194304 stands for 1.0; thresholds, weights, inputs and activations all use
	 * this fixed-point scale.
	 */
	private static final long ONE = 1 << BASE;
	private short nInput;
	private short nHidden;
	private short nOutput;
	private int[] hiddenThreshold;
	private int[] outputThreshold;
	private int[] inputHidden;
	private int[] hiddenOutput;
	private long[] hidden;

	public BgLightNeuralNet(String resource) {
		InputStream is = null;
		try {
			int nbr = 0;
			is = BgLightNeuralNet.class.getResourceAsStream(resource + "." + (nbr++));

			// Each count is a big-endian 16-bit value built from two unsigned bytes.
			nInput = (short) ((is.read() << 8) | is.read());
			nHidden = (short) ((is.read() << 8) | is.read());
			nOutput = (short) ((is.read() << 8) | is.read());

			is.skip(8);
			// Only the progress report uses total.
			long total = (nInput * nHidden + nHidden * nOutput + nOutput + nHidden);

			hiddenThreshold = new int[nHidden];
			for (int i = 0; i < nHidden; i++) {
				hiddenThreshold[i] = (is.read()<<24 | is.read()<<16 | is.read()<<8 | is.read());
			}

			outputThreshold = new int[nOutput];
			for (int i = 0; i < nOutput; i++) {
				outputThreshold[i] = (is.read()<<24 | is.read()<<16 | is.read()<<8 | is.read());
			}

			inputHidden = new int[nInput * nHidden];
			// Rows are stored last input first, and within a row last hidden unit first; resources
			// are opened in order as resource.0, resource.1 and so on.
			for (int i = nInput - 1; i >= 0; --i) {
				for (int j = nHidden - 1; j >= 0; --j) {
					int tmp = is.read();
					if (tmp == -1) {
						// the weights are split over several numbered resources; continue with the next one
						is.close();
						is = BgLightNeuralNet.class.getResourceAsStream(resource + "." + (nbr++));

						inputHidden[i * nHidden + j] = (is.read()<<24 | is.read()<<16 | is.read()<<8 | is.read());
						RalreTec_2.setProgress((byte) (100 - (100 * (i * nHidden + j + nHidden + nOutput)) / total));
						continue;
					}
					inputHidden[i * nHidden + j] = (tmp << 24 | is.read()<<16 | is.read()<<8 | is.read());
				}
			}

			hiddenOutput = new int[nHidden * nOutput];
			for (int i = nHidden - 1; i >= 0; --i) {
				for (int j = nOutput - 1; j >= 0; --j) {
					hiddenOutput[i * nOutput + j] = (is.read()<<24 | is.read()<<16 | is.read()<<8 | is.read());
				}
			}

			is.close();
			hidden = new long[nHidden];
		} catch(Exception e) {
			// A failure is swallowed, and arrays not yet assigned stay null.
			if (is != null) try { is.close(); } catch (Exception e1) { }
		}
	}

	/**
	 * The same array is returned by every evaluate call, so each call overwrites the last results,
	 * and nOutput must not exceed 5.
	 */
	private long[] out = new long[5];

	private static final long ONEONE = ONE * ONE;

	private static long[] e;
	private static final long LARGE_VALUE;

	static {
		// The resource holds a signed length byte followed by that many big-endian longs; an
		// IOException leaves the table null or partly filled.
		DataInputStream dis = new DataInputStream(BgLightNeuralNet.class.getResourceAsStream("/data/e"));
		try {
			byte length = dis.readByte();
			e = new long[length];
			for (byte i = 0; i < length; ++i) e[i] = dis.readLong();
			dis.close();
		} catch (IOException ex) {
		}
		// This is the saturated activation used when a magnitude falls outside the table.
		LARGE_VALUE = ONEONE / (ONE + 83594032450L);
	}

	/**
	 * Takes nInput values on the ONE scale; for ari = ONE/2, each weight adds weight * ONE/2 >>
	 * 22, that is half the weight.
	 */
	public long[] evaluate(long[] input) {

		// hidden starts from the thresholds
		for (int i = nHidden - 1; i >= 0; --i)
			hidden[i] = hiddenThreshold[i];

		for (int i = nInput - 1; i >= 0; --i) {
			long ari = input[i];
			// if values zero skip, if 1 just add values
			if (ari != 0) {
				if (ari == ONE) {
					// Starts at the last weight of input i's row and steps back in step with j.
					int index = i * nHidden + nHidden - 1;
					for (int j = nHidden - 1; j >= 0; --j)
						hidden[j] += inputHidden[index--];
				} else {
					int index = i * nHidden + nHidden - 1;
					for (int j = nHidden - 1; j >= 0; --j)
						hidden[j] += (inputHidden[index--] * ari) >> BASE;
				}
			}
		}

		for (int i = nHidden - 1; i >= 0; --i) {
			long x = hidden[i] < 0 ? -hidden[i] : hidden[i];
			// ii is the integer part of the magnitude and picks the table entry.
			long ii = x >> BASE;
			if (ii < 100) {
				// Only magnitudes below 100.0 use the table; larger ones saturate to LARGE_VALUE,
				// or ONE - LARGE_VALUE for a positive sum.
				x = (e[(int) ii] * ((10 - (int) ii << BASE) + x)) >> BASE;
				// A positive sum gives x/(1+x) and any other sum gives 1/(1+x); these add to ONE,
				// matching the saturated pair below.
				hidden[i] = ((hidden[i] > 0 ? x << BASE : ONEONE) / (ONE + x));
			} else {
				hidden[i] = hidden[i] > 0 ? ONE - LARGE_VALUE : LARGE_VALUE;
			}
		}

		// calculate output
		for (int i = nOutput - 1; i >= 0; --i) {
			long r = outputThreshold[i];
			for (int j = nHidden - 1; j >= 0; --j) {
				// Row j of hiddenOutput holds nOutput weights, so output i's weight sits at i + j
				// * nOutput.
				r += (hidden[j] * hiddenOutput[i + j * nOutput]) >> BASE;
			}
			// Unlike the hidden layer, the output sum is multiplied by 10 before lookup, so it
			// saturates from |r| >= 10.0.
			long x = 10 * (r < 0 ? -r : r);
			long ii = x >> BASE;
			if (ii < 100) {
				x = (e[(int) ii] * ((10 - ii << BASE) + x)) >> BASE;
				out[i] = ((r > 0 ? x << BASE : ONEONE) / (ONE + x));
			} else {
				out[i] = r > 0 ? ONE - LARGE_VALUE : LARGE_VALUE;
			}
		}

		return out;
	}
}
