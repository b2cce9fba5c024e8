/*
 * Gives A- or C-weighting gains at a frequency as linear factors. It also runs a one-pole
 * recursive filter over 16-bit samples, whose state lives in two fields between calls.
 */
package awa.viva;

//计算各频率下的各计权网络下的权值，与权值一同输出的还有使用IIR滤波器计算后还原出的波形
public class Weight {
    private float inputLastTime=0;//Ifilter缓冲器
    private float outputLastTime=0;//Ifilter缓冲器
    //设计各计权网络并求出相应的权重
    //常数依次为12194²、20.6²、107.7²、737.9²
    public double weight(double f,char type){
        double H=0;
        double f2=f*f;
        switch(type){
            case 'A':
            case 'a':
                // For f = 0 the log is negative infinity, so the final gain becomes 0.
                H=20*Math.log10(1.48693636E08*f*f*f*f/((424.36000000000007+f2)*(1.48693636E08+f2)*Math.sqrt(11599.29+f2)*Math.sqrt(f2+544496.4099999999)))+2;
                break;
            case 'C':
            case 'c':
                H=20*Math.log10(1.48693636E08*f*f/((424.36000000000007+f2)*(f2+1.48693636E08)))+0.062;
                break;
            default:
                break;
        }
        // Turns the dB value, with its +2 or +0.062 offset, into a linear gain; +2 dB is about
        // 1.26. Any other type leaves H at 0, giving 1.
        H=Math.pow(10,H/20);
        return H;
    }
    //初始化Ifilter
    public void initIfilter(){
        inputLastTime=0;
        outputLastTime=0;
    }
    //还原出IIR的波形
    public float Ifilter(short num){
        float tempOutput=0;
        // y = x - previous x + 0.99967357 * previous y. A constant input makes the difference 0,
        // so the output then shrinks by that factor each sample. Call initIfilter before a new
        // stream so old state does not leak in.
        tempOutput=(float) ((num-inputLastTime)+0.99967357*outputLastTime);
        inputLastTime=num;
        outputLastTime=tempOutput;
        return tempOutput;
    }
}
