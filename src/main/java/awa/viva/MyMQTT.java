package awa.viva;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT report of the measured levels: connects to tcp://serverIPAddr:serverPort and publishes
 * "A=..,C=..,Z=.." as plain text on the topic "viva/<measure ID>/level".
 */
public class MyMQTT
{
    private MqttAsyncClient client;

    // Drops an earlier connection and connects to the server in MainActivity's settings; the
    // client's own threads do the network work, so the UI thread never waits.
    public synchronized void initClient(Context context)
    {
        if (client != null)
        {
            try
            {
                client.disconnectForcibly(0, 500);
                client.close();
            }
            catch (MqttException e)
            {
                Log.w("MQTT", "close: " + e);
            }
            client = null;
        }
        try
        {
            client = new MqttAsyncClient("tcp://" + MainActivity.serverIPAddr + ":" + MainActivity.serverPort,
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(5);
            options.setAutomaticReconnect(true);
            client.connect(options, null, new IMqttActionListener()
            {
                @Override
                public void onSuccess(IMqttToken token)
                {
                    Log.i("MQTT", "connected to " + token.getClient().getServerURI());
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e)
                {
                    Log.w("MQTT", "no connection: " + e);
                }
            });
        }
        catch (MqttException | IllegalArgumentException e)
        {
            Log.w("MQTT", "no connection: " + e);
        }
    }

    public synchronized boolean isConnected()
    {
        return client != null && client.isConnected();
    }

    // Publishes the levels for the measure ID while connected; otherwise does nothing.
    public synchronized void publish(String measureID, float levelA, float levelC, float levelZ)
    {
        if (!isConnected())
            return;
        String payload = "A=" + MainActivity.floatformat1.format(levelA) + ",C=" + MainActivity.floatformat1.format(levelC)
                + ",Z=" + MainActivity.floatformat1.format(levelZ);
        try
        {
            client.publish("viva/" + measureID + "/level", payload.getBytes(), 0, false);
        }
        catch (MqttException e)
        {
            Log.w("MQTT", "publish: " + e);
        }
    }
}
