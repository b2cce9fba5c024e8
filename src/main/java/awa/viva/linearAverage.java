/*
 * Averages the last up to ten frames point by point. New frames go into a ten-row ring, and the
 * result array is reused and overwritten on every call. clean restarts the count so older rows are
 * ignored until they are written again.
 */
package awa.viva;

public class linearAverage {
    //准备一个二维数组
    private float[][] buffer=new float[10][32768];
    private float[] result=new float[32768];
    private int j=0;//loop
    private int num=0;//计数，判断数据数量

    //实现对后续数据进行平均处理
    public float[] average(float[] DisplayArray,int sizeNum){
        for(int i=0;i<sizeNum;i++){
            buffer[j][i]=DisplayArray[i];
        }
        if(j>=9){
            j=0;
        }
        else{
            j++;
        }
        if(num<10){
            num++;
        }
        else{
            num=10;
        }

        for(int k=0;k<sizeNum;k++){
            result[k]=0;
        }
        // Rows fill from 0 upward before the ring wraps, so rows below num are exactly the stored
        // frames. On the third call, rows 0 to 2 are summed and divided by 3.
        for(int k=0;k<num;k++){
            for(int i=0;i<sizeNum;i++){
                result[i]=result[i]+buffer[k][i];
            }
        }
        for(int k=0;k<sizeNum;k++){
            result[k]=result[k]/num;
        }

        return result;
    }

    //清空数组
    public void clean(){
        j=0;
        num=0;
        for(int i=0;i<result.length;i++){
            result[i]=0;
        }
    }
}
