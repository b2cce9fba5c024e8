/*
 * Returns the largest of the first num values, floored at -200, with its index in one reused
 * array; if none exceeds -200, the index keeps its previous value.
 */
package awa.viva;

public class Calculate
{
    float result[]=new float[4];
    float maxDataTmp;
    int maxDataNumTmp;

    public float[] getMaxInArray(float[] data, int num)
    {
        maxDataTmp=-200;
        for(int i=0;i<=num-1;i++)
        {
            if(maxDataTmp<data[i])
            {
                maxDataTmp=data[i];
                maxDataNumTmp=i;
            }
        }
        result[0]=maxDataTmp;
        result[1]=maxDataNumTmp;
        return result;
    }
}
