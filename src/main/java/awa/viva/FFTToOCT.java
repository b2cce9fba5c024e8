/*
 * Groups the lines of a one-sided FFT spectrum into fractional-octave bands (full, 1/3, 1/6 and
 * 1/12 octave) and converts the band sums to decibels. Each method builds its own table of centre
 * frequencies. It walks the spectral lines in rising frequency, with a band pointer that only
 * moves forward. When a line straddles the edge shared by two bands, it is split between them in
 * proportion to the overlap. The sums are then divided by a factor chosen by filternum, optionally
 * scaled by an A or C weight, and written into the caller's arrays as decibels.
 */
package awa.viva;

public class FFTToOCT
{
	Weight weight = new Weight();
	private float[] Oct3XCoordinate = {20.0f, 25.0f, 31.5f, 40f, 50f, 63f, 80f, 100f, 125f, 160f, 200f, 250f, 315f, 400f, 500f, 630f, 800f, 1000f, 1250f, 1600f, 2000f, 2500f, 3150f, 4000f, 5000f, 6300f, 8000f, 10000f, 12500f, 16000f, 20000f};

	// 傅里叶变换转三分之一倍频程
	public void oct1_3(float[] linePower, float fs, float[] bands, float[]Oct3dBA, float[] Oct3dBC, int datalength, int filternum, char weightType)
	{
		// linePower is read as per-line power indexed by line number, and bands receives 31 band
		// levels. Only the weighted array matching weightType ('a' or 'c') is filled; the other is
		// left untouched.
		float[] F = new float[31];
		// Any filternum other than 1 to 6 leaves the divisor at 1, so the band sums pass through
		// unscaled.
		float q = 1;

		switch (filternum)
		{
		case 1:
			q = (float) 1.08406732282176;
			break;
		case 2:
			q = (float) 1.33292940780159;
			break;
		case 3:
			q = (float) 1.49954693693499;
			break;
		case 4:
			q = (float) 1.36244875454015;
			break;
		case 5:
			q = (float) 1.72659476797326;
			break;
		case 6:
			q = (float) 2.96467700055945;
			break;
		}

		for (int i = 0; i < 31; i++)//生成31个三分之一倍频程中心频率
		{
			// Centres run 1000·2^((i−17)/3): i=17 gives 1000 Hz, i=0 about 19.7 Hz and i=30 about
			// 20.16 kHz. Clearing the output here is required because bands are accumulated with
			// +=.
			F[i] = (float) (1000 * Math.pow(2.0, (float) (i - 17) / 3));//求3/1倍频带的中心频率
			bands[i] = 0;
		}

		float df, ff;
		int Oct3Low = 0;
		int datalengthd2 = (int) ((double) (datalength) * 0.4);

		// Each line is treated as covering [ff−df, ff+df], a width of 2·df. With the numbers
		// above, df is about 2.93 Hz.
		df = (fs / (float) 2) / datalength;//半个谱线间隔

		for (int i = 1; i < datalengthd2; i++)
		{
			ff = fs * i / (float) datalength; //谱线的中心频率
			// Starting at Oct3Low works because ff only grows: once a band's top lies below a
			// line's lower end, no later line can reach that band.
			for (int j = Oct3Low; j <= 30; j++)
			{
				//三分之一倍频程谱从20Hz开始
				float f_lowLim = F[j] * (float) Math.pow(2.0, -(1 / 6.0f));
				// Band edges are the centre times 2^(∓1/6), so the top of band j equals the bottom
				// of band j+1 and no frequency falls into a gap.
				float f_highLim = F[j] * (float) Math.pow(2.0, (1 / 6.0f));
				float df1 = ff - df;
				if (df1 > f_highLim)
				{
					// This band is skipped for good, and the loop tests the next one.
					Oct3Low = j + 1;
				}
				else
				{
					float df2 = ff + df; //频率区间上端点
					// The line straddles the top edge: the part below the edge goes to band j and
					// the rest to band j+1. For example, with top 1122.46 Hz, ff=1121 and df=2.93,
					// the lower end is 1118.07, so (1122.46−1118.07)/5.86 ≈ 0.75 of the power
					// stays in j.
					if (df2 > f_highLim)
					{
						df2 = f_highLim - ff + df;
						float df_proportion = df2 / (df * 2);
						df2 = df_proportion * linePower[i];//取相应部分的能量
						bands[j] += df2;//能量叠加
						// The top band has no band above it: the rest is dropped, as below the lowest.
						if (j < 30)
							bands[j + 1] = bands[j+1] + linePower[i] - df2;
					}
					else if (df2 > f_lowLim)//频率交叉在某中心频带内，则计算中心频带对应的能量
					{ 
						//计算谱线能量落在频带内的比例
						if (df1 < f_lowLim)
						{
							// A line straddling the bottom edge keeps only its part above that
							// edge. A line crossing a shared edge is caught first by the band
							// below, so in practice this arises at the lowest band, and the part
							// below is dropped.
							df1 = df2 - f_lowLim;
							float df_proportion = df1 / (df * 2);
							df2 = df_proportion * linePower[i];
							bands[j] += df2;
						}
						else //谱线完全落在频带内
						{ 
							bands[j] += linePower[i];
						}
					}
					// Each line lands in the first band not skipped, or in it and the next. A line
					// lying wholly below that band's bottom edge contributes nothing.
					break;
				}
			}
		}

		float OctA, OctC;
		for (int i = 0; i < 31; i++)
		{
			// Dividing first means the weighted and unweighted levels share the same scaling.
			bands[i] = bands[i] / q;

			if (weightType == 'a')
			{
				// The weight multiplies the power and is looked up by the centre frequency from
				// ShareData's table, not by the F values computed above.
				OctA = (float) weight.weight(ShareData.Oct3XCoordinate[i], 'a');
				Oct3dBA[i] = OctA * bands[i];
				Oct3dBA[i] = (float) (20 * Math.log10(Math.sqrt(Oct3dBA[i]) / 2e-5));
			}

			else if (weightType == 'c')
			{
				OctC = (float) weight.weight(ShareData.Oct3XCoordinate[i], 'c');
				Oct3dBC[i] = OctC * bands[i];
				Oct3dBC[i] = (float) (20 * Math.log10(Math.sqrt(Oct3dBC[i]) / 2e-5));
			}

			// The square root turns the summed power into an amplitude before taking dB relative
			// to 2e-5. An empty band gives log10(0), which is negative infinity.
			bands[i] = (float) (20 * Math.log10(Math.sqrt(bands[i]) / 2e-5));
		}
	}

	// 傅里叶变换转全倍频程
	public void oct1_1(float[] linePower, float fs, float[] bands, float[] OctdBA, float[] OctdBC, long datalength, int filternum, char weightType)
	{
		// Uses the same algorithm as oct1_3 with 11 full-octave bands. Here datalength is a long,
		// used only in divisions and in the 40% line limit.
		float F[] = new float[11];
		float q = 1;

		switch (filternum)
		{
		case 1:
			q = (float) 1.08406732282176;
			break;
		case 2:
			q = (float) 1.33292940780159;
			break;
		case 3:
			q = (float) 1.49954693693499;
			break;
		case 4:
			q = (float) 1.36244875454015;
			break;
		case 5:
			q = (float) 1.72659476797326;
			break;
		case 6:
			q = (float) 2.96467700055945;
			break;

		}
		for (int i = 0; i < 11; i++)
		{
			// Centres are 1000·2^(i−6): 15.625 Hz at i=0, 1000 Hz at i=6 and 16 kHz at i=10. Edges
			// sit at the centre times 2^(∓1/2).
			F[i] = (float) (1000 * Math.pow(2, i - 6));
			bands[i] = 0;
		}

		float dfOct1, ff;
		int Oct1Low = 0;
		int datalengthd2 = (int) ((double) (datalength) * 0.4);

		dfOct1 = (fs / (float) 2) / datalength;

		for (int i = 1; i < datalengthd2; i++)
		{
			ff = fs * i / (float) datalength;
			{
				for (int j = Oct1Low; j <= 10; j++)
				{
					float f_lowLim = F[j] * (float) Math.pow(2, -0.5);
					float f_highLim = F[j] * (float) Math.pow(2, 0.5);

					float df1 = ff - dfOct1;
					if (df1 > f_highLim)
					{
						Oct1Low = j + 1;
					}

					else
					{
						float dOktf2 = ff + dfOct1;
						if (dOktf2 > f_highLim)
						{
							// This is the same top-edge split as in oct1_3: the fraction (top −
							// lower end)/(2·dfOct1) stays in band j.
							dOktf2 = f_highLim - ff + dfOct1;
							float dOctp = dOktf2 / (dfOct1 * 2);
							dOktf2 = dOctp * linePower[i];
							bands[j] += dOktf2;
							if (j < 10)
								bands[j + 1] = bands[j+1] + linePower[i] - dOktf2;
						}

						else if (dOktf2 > f_lowLim)
						{
							if (df1 < f_lowLim)
							{
								dOktf2 = dOktf2 - f_lowLim;
								float dOctp = dOktf2 / (dfOct1 * 2);
								dOktf2 = dOctp * linePower[i];
								bands[j] += dOktf2;
							}
							else
							{
								bands[j] += linePower[i];
							}

						}
						break;
					}
				}
			}
		}

		float OctA, OctC;
		for (int i = 0; i < 11; i++)
		{
			bands[i] = bands[i] / q;

			if (weightType == 'a')
			{
				OctA = (float) weight.weight(ShareData.Oct1XCoordinate[i], 'a');
				OctdBA[i] = OctA * bands[i];
				OctdBA[i] = (float) (20 * Math.log10(Math.sqrt(OctdBA[i]) / 2e-5));
			}
			else if (weightType == 'c')
			{
				OctC = (float) weight.weight(ShareData.Oct1XCoordinate[i], 'c');
				OctdBC[i] = OctC * bands[i];
				OctdBC[i] = (float) (20 * Math.log10(Math.sqrt(OctdBC[i]) / 2e-5));
			}

			bands[i] = (float) (20 * Math.log10(Math.sqrt(bands[i]) / 2e-5));
		}
	}

	// 傅里叶变换转六分之一倍频程
	public void oct1_6(float[] linePower, float fs, float[] bands, float[]Oct6dBA, float[] Oct6dBC, long datalength, int filternum, char weightType)
	{
		// Uses the same algorithm with 61 sixth-octave bands, with edges at the centre times
		// 2^(∓1/12).
		float[] F = new float[61];
		float q = 1;

		switch (filternum)
		{
		case 1:
			q = (float) 1.08406732282176;
			break;
		case 2:
			q = (float) 1.33292940780159;
			break;
		case 3:
			q = (float) 1.49954693693499;
			break;
		case 4:
			q = (float) 1.36244875454015;
			break;
		case 5:
			q = (float) 1.72659476797326;
			break;
		case 6:
			q = (float) 2.96467700055945;
			break;
		}

		for (int i = 0; i < 61; i++)//生成61个六分之一倍频程中心频率
		{							// 2^(1/6)=1.1225
			// The +1 shifts the centres by half a step: i=35 gives 1000·2^(1/12) ≈ 1059.5 Hz, so
			// 1000 Hz is a band edge rather than a centre. i=0 is about 18.6 Hz and i=60 about
			// 19.03 kHz.
			F[i] = (float) (1000 * Math.pow(2.0, (float) ((i - 35) * 2 + 1) / 12));//求6/1倍频带的中心频率
			bands[i] = 0;
		}

		float df, ff;
		int Oct6Low = 0;
		int datalengthd2 = (int) ((double) (datalength) * 0.4);

		df = (fs / (float) 2) / datalength;//半个谱线间隔

		for (int i = 1; i < datalengthd2; i++)
		{
			ff = fs * i / (float) datalength; //谱线的中心频率
			for (int j = Oct6Low; j <= 60; j++)
			{
				float f_lowLim = F[j] * (float) Math.pow(2.0, -(1 / 12.0f));
				float f_highLim = F[j] * (float) Math.pow(2.0, (1 / 12.0f));
				float df1 = ff - df;
				if (df1 > f_highLim)
				{
					Oct6Low = j + 1;
				}
				else
				{
					float df2 = ff + df; //频率区间上端点
					if (df2 > f_highLim)
					{
						df2 = f_highLim - ff + df;
						float df_proportion = df2 / (df * 2);
						df2 = df_proportion * linePower[i];//取相应部分的能量
						bands[j] += df2;//能量叠加
						if (j < 60)
							bands[j + 1] = bands[j+1] + linePower[i] - df2;
					}
					else if (df2 > f_lowLim)//频率交叉在某中心频带内，则计算中心频带对应的能量
					{ 
						//计算谱线能量落在频带内的比例
						if (df1 < f_lowLim)
						{
							df1 = df2 - f_lowLim;
							float df_proportion = df1 / (df * 2);
							df2 = df_proportion * linePower[i];
							bands[j] += df2;
						}
						else //谱线完全落在频带内
						{ 
							bands[j] += linePower[i];
						}
					}
					break;
				}
			}
		}

		float Oct6A, Oct6C;
		for (int i = 0; i < 61; i++)
		{
			bands[i] = bands[i] / q;

			if (weightType == 'a')
			{
				Oct6A = (float) weight.weight(ShareData.Oct6XCoordinate[i], 'a');
				Oct6dBA[i] = Oct6A * bands[i];
				Oct6dBA[i] = (float) (20 * Math.log10(Math.sqrt(Oct6dBA[i]) / 2e-5));
			}

			else if (weightType == 'c')
			{
				Oct6C = (float) weight.weight(ShareData.Oct6XCoordinate[i], 'c');
				Oct6dBC[i] = Oct6C * bands[i];
				Oct6dBC[i] = (float) (20 * Math.log10(Math.sqrt(Oct6dBC[i]) / 2e-5));
			}

			bands[i] = (float) (20 * Math.log10(Math.sqrt(bands[i]) / 2e-5));
		}
	}
	
	// 傅里叶变换转十二分之一倍频程
	public void oct1_12(float[] linePower, float fs, float[] bands, float[]Oct12dBA, float[] Oct12dBC, long datalength, int filternum, char weightType)
	{
		// Uses the same algorithm with 121 twelfth-octave bands, with edges at the centre times
		// 2^(∓1/24).
		float[] F = new float[121];
		float q = 1;

		switch (filternum)
		{
		case 1:
			q = (float) 1.08406732282176;
			break;
		case 2:
			q = (float) 1.33292940780159;
			break;
		case 3:
			q = (float) 1.49954693693499;
			break;
		case 4:
			q = (float) 1.36244875454015;
			break;
		case 5:
			q = (float) 1.72659476797326;
			break;
		case 6:
			q = (float) 2.96467700055945;
			break;
		}

		for (int i = 0; i < 121; i++)//生成121个十二分之一倍频程中心频率
		{
			// The centres are again shifted by half a step: i=68 gives 1000·2^(1/24) ≈ 1029.3 Hz,
			// so 1000 Hz is the edge between bands 67 and 68. i=0 is about 20.3 Hz and i=120 about
			// 20.75 kHz.
			F[i] = (float) (1000 * Math.pow(2.0, (float) ((i - 68) * 2 + 1) / 24));//求12/1倍频带的中心频率
			bands[i] = 0;
		}

		float df, ff;
		int Oct12Low = 0;
		int datalengthd2 = (int) ((double) (datalength) * 0.4);

		df = (fs / (float) 2) / datalength;//半个谱线间隔

		for (int i = 1; i < datalengthd2; i++)
		{
			ff = fs * i / (float) datalength; //谱线的中心频率
			for (int j = Oct12Low; j <= 120; j++)
			{
				float f_lowLim = F[j] * (float) Math.pow(2.0, -(1 / 24.0f));
				float f_highLim = F[j] * (float) Math.pow(2.0, (1 / 24.0f));
				float df1 = ff - df;
				if (df1 > f_highLim)
				{
					Oct12Low = j + 1;
				}
				else
				{
					float df2 = ff + df; //频率区间上端点
					if (df2 > f_highLim)
					{
						df2 = f_highLim - ff + df;
						float df_proportion = df2 / (df * 2);
						df2 = df_proportion * linePower[i];//取相应部分的能量
						bands[j] += df2;//能量叠加
						if (j < 120)
							bands[j + 1] = bands[j+1] + linePower[i]-df2;
					}
					else if (df2 > f_lowLim)//频率交叉在某中心频带内，则计算中心频带对应的能量
					{ 
						//计算谱线能量落在频带内的比例
						if (df1 < f_lowLim)
						{
							df1 = df2 - f_lowLim;
							float df_proportion = df1 / (df * 2);
							df2 = df_proportion * linePower[i];
							bands[j] += df2;
						}
						else //谱线完全落在频带内
						{ 
							bands[j] += linePower[i];
						}
					}
					break;
				}
			}

		}

		float Oct12A, Oct12C;
		for (int i = 0; i < 121; i++)
		{
			bands[i] = bands[i] / q;

			if (weightType == 'a')
			{
				Oct12A = (float) weight.weight(ShareData.Oct12XCoordinate[i], 'a');
				Oct12dBA[i] = Oct12A * bands[i];
				Oct12dBA[i] = (float) (20 * Math.log10(Math.sqrt(Oct12dBA[i]) / 2e-5));
			}

			else if (weightType == 'c')
			{
				Oct12C = (float) weight.weight(ShareData.Oct12XCoordinate[i], 'c');
				Oct12dBC[i] = Oct12C * bands[i];
				Oct12dBC[i] = (float) (20 * Math.log10(Math.sqrt(Oct12dBC[i]) / 2e-5));
			}

			bands[i] = (float) (20 * Math.log10(Math.sqrt(bands[i]) / 2e-5));
		}
	}
}
