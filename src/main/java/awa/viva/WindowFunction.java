/*
 * Fills the first sizeNum slots of a caller's array with window coefficients chosen by windowType
 * 0 to 6, each scaled by its own constant. Any other type sets the first point to 1 and the rest
 * to 0.61. The array must hold at least sizeNum values.
 */
package awa.viva;

public class WindowFunction {
    //加窗算法，根据窗类型生成窗函数
    public void window(double[] array,int windowType,int sizeNum){
        switch(windowType){
            case 0:
                for(int i=0;i<sizeNum;i++){
                    array[i]=0.61;
                }
                break;
            case 1://左右各占1/10的长度,中间部分是0.67
                for(int i=0;i<sizeNum;i++){
                    // Example: sizeNum 1024 gives j 102. Points 0 to 102 rise, points 921 to 1023
                    // fall, and the rest stay at 0.67.
                    int j=(sizeNum-2)/10;
                    if(i<=j)
                        array[i]=(1-Math.cos((float)(i*3.14159265359/(j+1))))*0.335;
                    else if(i>sizeNum-j-2)
                        array[i]=(1-Math.cos((float)((sizeNum-i-1)*3.14159265359/(j+1))))*0.335;
                    else
                        array[i]=0.67;
                }
                break;
            case 2://三角窗,中间值是1.06
                for(int i=0;i<sizeNum;i++){
                    // Peaks at the centre, where (2*i)/(sizeNum-1) is 1, with 0 at both ends. A
                    // sizeNum of 1 divides 0 by 0 and gives NaN here and in types 3 to 5.
                    array[i]=(1.0-Math.abs(1-(float)(2*i)/(sizeNum-1.0f)))*1.06;
                }
                break;
            case 3://hanning
                for(int i=0;i<sizeNum;i++){
                    // Example: sizeNum 5 gives 0 at the ends and 1.0 at i 2, where the cosine is
                    // -1.
                    array[i]=(1-Math.cos((float)(2*i*3.14159265359/(sizeNum-1))))*0.5;
                }
                break;
            case 4://hamming
                for(int i=0;i<sizeNum;i++){
                    array[i]=(0.54-0.46*Math.cos((float)(2*i*3.14159265359/(sizeNum-1))))*0.97;
                }
                break;
            case 5://Blackman
                for(int i=0;i<sizeNum;i++){
                    array[i]=(0.42-0.5*Math.cos((float)(2*i*3.14159265359/(sizeNum-1)))+0.08*Math.cos((float)(4*i*3.14159265359/(sizeNum-1))))*1.12;
                }
                break;
            case 6://flat top
                for(int i=0;i<sizeNum;i++){
                    // Divides by sizeNum rather than sizeNum-1, so the last point does not return
                    // to the first point's value.
                    array[i]=(0.2810639-0.5208972*Math.cos((float)(2*i*3.14159265359/sizeNum))+0.1980399*Math.cos((float)(4*i*3.14159265359/sizeNum)))*1.779;
                }
                break;
            default://首个点为1，其余按类型0填充
                if(sizeNum>0){
                    array[0]=1.00;
                }
                for(int i=1;i<sizeNum;i++){
                    array[i]=0.61;
                }
                break;
        }
    }
}
