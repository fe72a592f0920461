package com.teltario.aihome.gamemode;

import android.content.Context;

import com.teltario.engine.AiHomeEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings two hosts chosen by territory with the system ping and reports the better values.
 */
public class GameModePingDataGetter {
    private Context              context;
    private List                 pingValues;
    public class PingData {
        float latency;
        float packetLoss;
        PingData(float Latency,float PacketLoss) {
            latency = Latency;
            packetLoss = PacketLoss;
        }
    }

    /**
     * The third comma field of a summary such as "2 packets transmitted, 2 received, 0% packet
     * loss, time 1001ms" gives 0. No match gives 100. Fewer than three fields throws.
     */
    private float parsePacketLoss(String pingInfoString)
    {
        String [] pingInfos = pingInfoString.split(",");
        String packetLossInfo = pingInfos[2];
        String p = "([^;]*)% packet loss";
        String packetLostString = "";
        Pattern patten = Pattern.compile(p);
        Matcher m = patten.matcher(packetLossInfo);
        while (m.find()) {
            if (m.group(1) != null) {
                packetLostString = m.group(1);
            }
        }
        if (!packetLostString.equals("")) {
            return Float.parseFloat(packetLostString);
        }
        else {
            return 100;
        }
    }

    private float parseLatency(String pingInfoString)
    {
        // For "64 bytes from h: icmp_seq=1 ttl=117 time=12.3 ms", the text after the first ':'
        // gives 12.3. No match gives 99999.
        String timeString = pingInfoString.split(":")[1];
        String p = "icmp_seq=([^;]*) ttl=([^;]*) time=([^;]*) ms";
        String latencyString = "";
        Pattern patten = Pattern.compile(p);
        Matcher m = patten.matcher(timeString);
        while (m.find()) {
            if (m.group(3) != null) {
                latencyString = m.group(3);
            }
        }
        if (!latencyString.equals("")) {
            return Float.parseFloat(latencyString);
        }
        else {
            return 99999;
        }
    }

    /** The hosts pinged outside the territories named in selectHosts (a setting: a test points them at this machine). */
    public static String[] defaultHosts = {"www.google.com","www.facebook.com"};

    String[] hosts = defaultHosts.clone();

    private void selectHosts() {
        String tf = AiHomeEngine.getInstance().currentDevice.territoryCode;
        // Matches any territory code containing "CN" or "RU". Otherwise the default hosts stay.
        if (tf.contains("CN")) {
            hosts[0] = "www.baidu.com";
            hosts[1] = "www.qq.com";
        }
        else if (tf.contains("RU")) {
            hosts[0] = "www.yandex.com";
            hosts[1] = "www.vk.com";
        }
    }

    GameModePingDataGetter(Context context) {
        this.context = context;
        pingValues = new ArrayList();
        selectHosts();
    }

    public PingData measurePing() {
        try {
            // Two requests with a 3 s deadline per host. This blocks for several seconds, so it
            // must not run on the main thread.
            Process process1 = Runtime.getRuntime().exec("ping -c2 -w 3 "+hosts[0]);
            PingData firstRoundData = parsePingOutput(process1.getInputStream());
            process1.destroy();

            Process process2 = Runtime.getRuntime().exec("ping -c2 -w 3 "+hosts[1]);
            PingData secondRoundData = parsePingOutput(process2.getInputStream());
            process2.destroy();

            // Each minimum is taken separately, so latency and loss may come from different hosts.
            // Any exception returns null.
            float minLatency = firstRoundData.latency < secondRoundData.latency ? firstRoundData.latency : secondRoundData.latency;
            float minPacketLoss = firstRoundData.packetLoss < secondRoundData.packetLoss ? firstRoundData.packetLoss : secondRoundData.packetLoss;
            return new PingData(minLatency,minPacketLoss);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PingData parsePingOutput(InputStream inputStream) throws IOException{
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader=new BufferedReader(inputStreamReader);
        String line;
        // Stays 0 if no summary line is read.
        float packetLoss = 0.0f;
        while((line=reader.readLine())!=null){
            if (line.contains("icmp_seq")) {
                float latency = parseLatency(line);
                pingValues.add(latency);
            }
            else if (line.contains("packets transmitted")) {
                packetLoss = parsePacketLoss(line);
            }
        }
        reader.close();
        inputStreamReader.close();
        float bestLatency = 99999;
        Iterator iterator = pingValues.iterator();
        while (iterator.hasNext()) {
            Float value = (Float)iterator.next();
            if (value < bestLatency) {
                bestLatency = value;
            }
        }
        // The shared list is emptied so the next host starts fresh.
        pingValues.clear();
        return new PingData(bestLatency,packetLoss);
    }

}
