/*
 * Keeps a sliding window of samples for overlapped framing. Each overlapRate call takes
 * sizeNum*(1-overlapRatio) values from fifo.option(2, ...) into one reused array. It appends until
 * sizeNum values are held, then overwrites in a ring, so the older samples left behind form the
 * overlap. The internal array itself is returned.
 */
package awa.viva;

public class OverlapRate {
    private int[] buffer=new int[65536];
    private int overlayNum,noOverlapNum;
    private int bufferNum=0;
    private int bufferPoint=0;
    private boolean bufferValid=false;//判断buffer中的数据是否够计算

    //计算各个重叠率下的输出数据
    public int[] overlapRate(Fifo fifo,float overlapRatio,int sizeNum){
        overlayNum=((int)(sizeNum*overlapRatio));//计算重叠部分长度
        noOverlapNum=((int)(sizeNum*(1-overlapRatio)));//计算非重叠部分长度
        // bufferValid turns true only on a call that starts with the window already full. So the
        // call that completes the first fill still reports false.
        if(bufferNum<sizeNum){//开始将少量数据填入buffer中
            bufferValid=false;
            for(int i=0;i<noOverlapNum;i++){
                buffer[bufferPoint]=fifo.option(2,MainActivity.totalBuf,0);
                bufferNum++;
                bufferPoint++;
            }
        }else if(bufferNum>=sizeNum){//buffer中的数据已足够，继续填充数据
            bufferValid=true;
            for(int i=0;i<noOverlapNum;i++){//继续填充数据，同时对buffer进行重叠复用
                // Example: sizeNum 1024 and ratio 0.5 take 512 values per call. The third call
                // wraps bufferPoint from 1024 to 0 and overwrites slots 0 to 511, keeping the
                // previous 512 in slots 512 to 1023.
                if(bufferPoint>=sizeNum){
                    bufferPoint=0;
                }
                buffer[bufferPoint]=fifo.option(2,MainActivity.totalBuf,0);
                bufferPoint++;
            }
        }

        return buffer;
    }
    //判断是否数据充足
    public boolean bufferValid(){
        return bufferValid;
    }

    //重置缓冲状态
    public void clean(){
        bufferNum=0;
        bufferPoint=0;
        bufferValid=false;
    }
}
