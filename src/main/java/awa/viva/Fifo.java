/*
 * Ring buffer over a caller-supplied array: option(1, …) writes and option(2, …) reads, each at
 * its own index that wraps at array.length. The writer and the reader are separate threads, so
 * both methods hold the Fifo's lock.
 */
package awa.viva;

public class Fifo
{
	private int ptr_input = 0, ptr_output = 0;
	private int output_value = 0;
	private int writeCount = 0, readCount = 0;

	//模式1为写进，模式2为读出
	public synchronized int option(int mode, int[] array, int input_value)
	{
		if (mode == 1)
		{
			array[ptr_input] = input_value;
			ptr_input++;
			writeCount++;
			if (ptr_input >= array.length)
				ptr_input = 0;
		}

		if (mode == 2) //读出
		{
			output_value = array[ptr_output];
			ptr_output++;
			readCount++;
			if (ptr_output >= array.length)
				ptr_output = 0;
		}
		return output_value;
	}
	public synchronized int fifoDeep()
	{
		// Number of values written but not yet read.
		return writeCount-readCount;
	}
}
