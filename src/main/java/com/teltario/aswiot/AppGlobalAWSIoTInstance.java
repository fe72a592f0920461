/*
 * Holds one process-wide AWS IoT MQTT connection. A lazily created singleton owns the MQTT
 * manager, a status string, the listener, and the client certificates, which are kept as aliases
 * in a keystore file in the app's files directory. init must run first, because it sets the
 * context and the keystore directory. connect starts a background thread that loads the
 * certificate and opens the connection, and the library's status callbacks update
 * connectionStatus; subscribe and publish use the same manager. A counted QIS reconnect block,
 * opened by beginQisReconnectBlock and closed by endQisReconnectBlock, tears the connection down.
 * While it is open, connect, its thread and late callbacks all back off until the count returns to
 * zero.
 */
package com.teltario.aswiot;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Regions;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

public class AppGlobalAWSIoTInstance {

    /**
     * Region shared through getRegion with the shadow-reading runnable in this package.
     */
    private static final com.amazonaws.regions.Regions region = com.amazonaws.regions.Regions.US_WEST_2;

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static AppGlobalAWSIoTInstance instance = null;

    private Context context = null;
    /**
     * Current MQTT manager, or null when none exists. disconnect and forceDisconnectLocked set it
     * to null, and connect threads and callbacks compare their captured manager with it to detect
     * that they are stale.
     */
    private AWSIotMqttManager mqttManager = null;
    /**
     * Directory holding the keystore file; empty until init runs.
     */
    private String keystorePath = "";


    /**
     * Holds one of "", "Init", "Connecting", "Connected", "Reconnecting" or "Disconnected";
     * connect and isConnected compare against these exact strings.
     */
    private String connectionStatus = "";
    // Number of active QIS reconnect blocks; connecting is refused while it is above zero.
    private int qisBlockCount = 0;


    private AppGlobalAWSIoTInstance() {}
    static Regions getRegion() {
        return region;
    }
    /**
     * Static accessor that lets same-package code, such as the shadow-reading runnable, read the
     * private context; it returns null before init.
     */
    static Context getContext(AppGlobalAWSIoTInstance instance) {
        return instance.context;
    }
    /**
     * Single listener: setCallback replaces any earlier one, and null turns notifications off.
     */
    private AWSIoTCallback callback = null;
    /**
     * onStatusChanged receives the connectionStatus values set in connect: Connecting, Connected,
     * Reconnecting or Disconnected.
     */
    public interface AWSIoTCallback {
        void onMessageReceived(String topic, String message);
        void onStatusChanged(String status);
    };
    public void setCallback(AWSIoTCallback pCallback) {
        callback = pCallback;
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists. The
     * inner test, under the class lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static AppGlobalAWSIoTInstance getInstance() {
        if (null == instance) {
            synchronized(AppGlobalAWSIoTInstance.class){
                if (instance == null){
                    instance = new AppGlobalAWSIoTInstance();
                }
            }
        }
        return instance;
    }
    public void init(Context context) {
        this.context = context;
        // Certificates are looked up in the keystore under this directory, so certificate methods
        // or connect called before init use an empty path.
        keystorePath = this.context.getFilesDir().getPath();
        this.connectionStatus = "Init";
    }

    public boolean hasCertificate(String certificate_id) {
        Log.d("AppGlobalAWSIoTInstance", "hasCertificate certificate_id = " + certificate_id);
        return isClientKeyStoreExisted(certificate_id);
    }

    public boolean deleteCertificate(String certificate_id) {
        Log.d("AppGlobalAWSIoTInstance", "deleteCertificate certificate_id = " + certificate_id);
        return deleteClientKeyStore(certificate_id);
    }

    /**
     * Replaces any certificate already stored under certificate_id with the given PEM certificate
     * and private key.
     */
    public boolean updateCertificate(String certificate_id, String private_key, String certificate_pem) {
        Log.d("AppGlobalAWSIoTInstance", "updateCertificate certificate_id = " + certificate_id);
        return setClientKeyStore(certificate_id, private_key, certificate_pem);
    }

    /**
     * Returns false only when a QIS block is active, and true otherwise, even when a connection is
     * already up or in progress. True means the connect thread was started, not that the
     * connection succeeded; the outcome arrives later through onStatusChanged. endpoint and
     * client_id are used only when no manager exists yet, so a kept manager keeps its earlier
     * values.
     */
    public boolean connect(String endpoint, String thing_name, String client_id) {

        Log.d("AppGlobalAWSIoTInstance", "connect");
        Log.d("AppGlobalAWSIoTInstance", "connect endpoint = " + endpoint);
        Log.d("AppGlobalAWSIoTInstance", "connect device_id = " + thing_name);
        Log.d("AppGlobalAWSIoTInstance", "connect client_id = " + client_id);

        final AWSIotMqttManager manager;
        synchronized (this) {
            // Every block start must have a matching end; no connecting while any block is active.
            if (qisBlockCount > 0) {
                Log.d("AppGlobalAWSIoTInstance", "connect skip: QIS reconnect block is active. count = " + qisBlockCount);
                this.connectionStatus = "Disconnected";
                return false;
            }

            // An existing or pending connection is reused instead of opening a second one; any
            // other status, including "Init" or "Disconnected", continues.
            if (connectionStatus.equals("Connected") || connectionStatus.equals("Connecting") || connectionStatus.equals("Reconnecting")) {
                return true;
            }

            if (this.mqttManager == null) {
                this.mqttManager = new AWSIotMqttManager(client_id, endpoint);
            }

            // The manager is captured under the lock so the thread and callbacks can later tell
            // whether it has been replaced or cleared.
            manager = this.mqttManager;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    synchronized (AppGlobalAWSIoTInstance.this) {
                        // Checked again on the thread, since a block may have started or the
                        // manager been cleared between connect returning and this thread running.
                        if (qisBlockCount > 0 || manager != mqttManager) {
                            Log.d("AppGlobalAWSIoTInstance", "connect thread skip: QIS reconnect block is active or manager is stale.");
                            return;
                        }
                    }

                    // The alias looked up is thing_name, so the certificate must have been saved
                    // by updateCertificate with the thing name as certificate_id. Loading runs
                    // outside the lock because it reads files.
                    KeyStore client_keystore = getClientKeyStore(thing_name);

                    synchronized (AppGlobalAWSIoTInstance.this) {
                        // Repeated after loading, since a block may have started during the file
                        // access.
                        if (qisBlockCount > 0 || manager != mqttManager) {
                            Log.d("AppGlobalAWSIoTInstance", "connect thread skip after keystore: QIS reconnect block is active or manager is stale.");
                            return;
                        }
                    }

                    manager.connect(client_keystore,
                            new AWSIotMqttClientStatusCallback() {
                                @Override
                                public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                                    // Status updates and the listener call run while holding the
                                    // instance lock, so they never interleave with disconnect or
                                    // with the start or end of a block.
                                    synchronized (AppGlobalAWSIoTInstance.this) {
                                        // If QIS started while a connect attempt was in-flight, ignore late callbacks.
                                        if (qisBlockCount > 0 || manager != mqttManager) {
                                            // A stale callback also turns off auto reconnect on
                                            // its own manager, so that manager stops retrying.
                                            connectionStatus = "Disconnected";
                                            Log.d("AiHome", "AppGlobalAWSIoTInstance - onStatusChanged ignored by QIS block - Status = " + status);
                                            try {
                                                manager.setAutoReconnect(false);
                                            } catch (Exception e) {
                                                Log.e("AppGlobalAWSIoTInstance", "Disable auto reconnect in callback error.", e);
                                            }
                                            return;
                                        }

                                        // ConnectionLost and every status not listed here both map
                                        // to "Disconnected". For example, after Connecting and
                                        // then Connected arrive, a later connect call returns true
                                        // without starting a thread.
                                        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {
                                            connectionStatus = "Connecting";
                                        } else if (status == AWSIotMqttClientStatus.Connected) {
                                            connectionStatus = "Connected";
                                        } else if (status == AWSIotMqttClientStatus.Reconnecting) {
                                            connectionStatus = "Reconnecting";
                                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                                            connectionStatus = "Disconnected";
                                        } else {
                                            connectionStatus = "Disconnected";
                                        }
                                        Log.d("AiHome", "AppGlobalAWSIoTInstance - onStatusChanged - Status = " + status);

                                        if (callback != null) {
                                            callback.onStatusChanged(connectionStatus);
                                        }
                                    }
                                }
                            });
                } catch (final Exception e) {
                    Log.e("AppGlobalAWSIoTInstance", "Connection error.", e);
                }
            }
        }).start();

        return true;
    }

    /**
     * True only while the last mapped status is "Connected"; "Connecting" and "Reconnecting" count
     * as not connected.
     */
    public boolean isConnected() {
        boolean connected = false;

        if (this.connectionStatus.equals("Connected")) {
            connected = true;
        }

        return connected;
    }

    /**
     * Auto reconnect is turned off before disconnecting so the manager does not reconnect on its
     * own, and clearing mqttManager makes the next connect build a new manager. If either call
     * throws, the manager and status keep their values and false is returned.
     */
    public synchronized boolean disconnect() {

        Log.d("AppGlobalAWSIoTInstance", "disconnect");
        if (mqttManager == null) {
            connectionStatus = "Disconnected";
            return false;
        }
        try {
            mqttManager.setAutoReconnect(false);
            mqttManager.disconnect();
            mqttManager = null;
            connectionStatus = "Disconnected";
            return true;
        } catch (Exception e) {
            Log.e("AppGlobalAWSIoTInstance", "Disconnect error.", e);
            return false;
        }
    }

    /**
     * Blocks nest: only the first one, taking the count from 0 to 1, forces a disconnect, and
     * later ones just count. Example: begin A gives 1 and disconnects, begin B gives 2, end A
     * gives 1 and connect still returns false, end B gives 0 and connect may proceed. reason is
     * used only in the log.
     */
    public synchronized void beginQisReconnectBlock(String reason) {
        qisBlockCount++;
        Log.d("AppGlobalAWSIoTInstance", "beginQisReconnectBlock owner = " + reason + ", count = " + qisBlockCount);

        if (qisBlockCount == 1) {
            forceDisconnectLocked("QIS block start");
        }
    }

    /**
     * An unmatched end leaves the count at 0 instead of going negative. Reaching 0 sets the status
     * to Disconnected but does not reconnect; the caller has to call connect again.
     */
    public synchronized void endQisReconnectBlock(String reason) {
        if (qisBlockCount <= 0) {
            qisBlockCount = 0;
            Log.d("AppGlobalAWSIoTInstance", "endQisReconnectBlock owner = " + reason + ", count already 0");
            return;
        }

        qisBlockCount--;
        Log.d("AppGlobalAWSIoTInstance", "endQisReconnectBlock owner = " + reason + ", count = " + qisBlockCount);
        if (qisBlockCount == 0) {
            connectionStatus = "Disconnected";
        }
    }

    /**
     * Must be called while holding the instance lock, as beginQisReconnectBlock does. Each
     * shutdown step has its own try, so a failure in one does not skip the other.
     */
    private void forceDisconnectLocked(String reason) {
        Log.d("AppGlobalAWSIoTInstance", "forceDisconnectLocked reason = " + reason);
        // Clear mqttManager so late callbacks from the old manager are ignored,
        // then stop its auto reconnect and disconnect it.
        AWSIotMqttManager old = mqttManager;
        mqttManager = null;
        connectionStatus = "Disconnected";

        if (old != null) {
            try {
                old.setAutoReconnect(false);
            } catch (Exception e) {
                Log.e("AppGlobalAWSIoTInstance", "Disable auto reconnect error.", e);
            }
            try {
                old.disconnect();
            } catch (Exception e) {
                Log.e("AppGlobalAWSIoTInstance", "Force disconnect error.", e);
            }
        }
    }

    /**
     * qos 1 selects QOS1 and any other value selects QOS0. The subscription belongs to the current
     * manager object, and a later connect builds a new manager once this one is cleared, so topics
     * must then be subscribed again. Returns false when there is no manager or subscribing throws.
     */
    public boolean subscribe(String topic, int qos) {

        Log.d("AppGlobalAWSIoTInstance", "subscribe topic = " + topic);
        Log.d("AppGlobalAWSIoTInstance", "subscribe qos = " + qos);

        Log.d("k99", "subscribe topic : "+topic);

        if (mqttManager == null) {
            return false;
        } else {
            try {
                Log.d("k99", "subscribeToTopic");

                // Set subscription callback
                mqttManager.subscribeToTopic(topic,
                        (qos == 1) ? AWSIotMqttQos.QOS1 : AWSIotMqttQos.QOS0,
                        new AWSIotMqttNewMessageCallback() {
                            @Override
                            public void onMessageArrived(final String topic, final byte[] data) {
                                Log.d("k99", "AWSIot Instance - onMessageArrived" );
                                try {
                                    // Payload bytes are decoded as UTF-8 and passed with the topic
                                    // to the listener, if one is set.
                                    String message = new String(data, "UTF-8");

                                    if (callback != null) {
                                        callback.onMessageReceived(topic, message);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("AppGlobalAWSIoTInstance", "Message encoding error.", e);
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("AppGlobalAWSIoTInstance", "Subscription error.", e);
                return false;
            }
        }

        return true;
    }
    /**
     * Uses the same qos mapping as subscribe. True means publishString did not throw, not that the
     * message was delivered.
     */
    public boolean publish(String topic, String message, int qos) {

        Log.d("AppGlobalAWSIoTInstance", "publish topic = " + topic);
        Log.d("AppGlobalAWSIoTInstance", "publish message = " + message);
        Log.d("AppGlobalAWSIoTInstance", "publish qos = " + qos);

        Log.d("k99", "publish topic : "+topic);
        Log.d("k99", "publish message : "+message);

        if (mqttManager == null) {
            return false;
        } else {
            try {
                Log.d("k99", "publishString");
                mqttManager.publishString(message, topic, (qos == 1) ? AWSIotMqttQos.QOS1 : AWSIotMqttQos.QOS0);
            } catch (Exception e) {
                Log.e("AppGlobalAWSIoTInstance", "Publish error.", e);
                return false;
            }
        }

        return true;
    }
    /**
     * Returns null when the keystore file or the alias is missing, or when loading fails. The
     * alias is certificate_id inside the iot_keystore file under keystorePath.
     */
    private KeyStore getClientKeyStore(String certificate_id) {
        Log.d("AppGlobalAWSIoTInstance", "getClientKeyStore certificate_id = " + certificate_id);

        KeyStore clientKeyStore = null;
        if (isClientKeyStoreExisted(certificate_id) == false) {
            return clientKeyStore;
        }

        try {
            String keystore_password = "password";
            String KEYSTORE_NAME = "iot_keystore";
            clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificate_id, this.keystorePath, KEYSTORE_NAME, keystore_password);

        } catch (Exception e) {
            Log.d("AppGlobalAWSIoTInstance", "Fail to get keystore");
        }

        return clientKeyStore;
    }
    /**
     * Deletes any existing alias first so the new certificate and key replace it; returns false
     * only when saving throws.
     */
    private boolean setClientKeyStore(String certificate_id, String private_key, String certificate_pem) {
        Log.d("AiHome", "AppGlobalAWSIoTInstance - setClientKeyStore - certificate_id : " + certificate_id);
        Log.d("AiHome", "AppGlobalAWSIoTInstance - setClientKeyStore - isClientKeyStoreExisted : " + isClientKeyStoreExisted(certificate_id));

        try {
            deleteClientKeyStore(certificate_id);
            String keystore_password = "password";
            String KEYSTORE_NAME = "iot_keystore";
            AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificate_id, certificate_pem, private_key, this.keystorePath, KEYSTORE_NAME, keystore_password);
        } catch (Exception e) {
            Log.d("AiHome", "Fail to set keystore");
            return false;
        }

        return true;
    }
    private boolean isClientKeyStoreExisted(String certificate_id) {
        Log.d("AppGlobalAWSIoTInstance", "isClientKeyStoreExisted certificate_id = " + certificate_id);


        String keystore_password = "password";
        String KEYSTORE_NAME = "iot_keystore";
        // The file check comes first, and && skips the alias lookup when the keystore file does
        // not exist.
        if ((AWSIotKeystoreHelper.isKeystorePresent(this.keystorePath, KEYSTORE_NAME)) &&
                (AWSIotKeystoreHelper.keystoreContainsAlias(certificate_id, this.keystorePath, KEYSTORE_NAME, keystore_password))) {
            Log.d("AppGlobalAWSIoTInstance", "isClientKeyStoreExisted true");
            return true;
        }

        return false;
    }
    /**
     * Returns true both after deleting and when there was nothing to delete; false only when an
     * exception occurs.
     */
    private boolean deleteClientKeyStore(String certificate_id) {
        Log.d("AppGlobalAWSIoTInstance", "deleteClientKeyStore certificate_id = " + certificate_id);

        try {
            String keystore_password = "password";
            String KEYSTORE_NAME = "iot_keystore";
            if (isClientKeyStoreExisted(certificate_id) == true) {
                AWSIotKeystoreHelper.deleteKeystoreAlias(certificate_id, this.keystorePath, KEYSTORE_NAME, keystore_password);
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
