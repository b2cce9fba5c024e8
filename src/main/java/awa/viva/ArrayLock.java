package awa.viva;

//线程锁
public class ArrayLock
{
    private float[] array = new float[32768];

    //写数据，锁定前台计算
    public synchronized void arrayWrite(float[] array1, int len)
    {
        for (int i = 0; i <= len - 1; i++)
        {
            array[i] = array1[i];
        }
    }

    //读数据，锁定多线程: a copy, which the next arrayWrite cannot change while it is read
    public synchronized float[] arrayRead()
    {
        return array.clone();
    }
}
