/*
 * One-pole recursive filter: output equals input plus 0.999 times the previous output plus the
 * coefficient times the previous input.
 */
package awa.viva;

public class FrequencyCompensation
{
	private float Yn = 0f, Yn_1 = 0f, Xn_1 = 0f;
	private float coefficient = 0;
	
	float FC(float Xn)
	{
		float Kg = 0.999f;
		Yn = Xn + Kg * Yn_1 + coefficient * Xn_1;
		Yn_1 = Yn;
		Xn_1 = Xn;
		return Yn;
	}
	
	void setA (float coefficient)
	{
		this.coefficient = coefficient;
	}
}
