/*
 * Chooses the IM server the client connects to and measures latency to NAT servers.
 * requestServerList fetches both lists on a background thread, stores them, marks the data loaded
 * and calls startPing. startPing probes each NAT server over UDP on a pool thread, sorts the
 * servers by total round-trip time and persists the result. getIMServerInfo, getNextIMServerInfo
 * and saveCurrentIMServer share m_serverIndex to pick a server, step to the next one and remember
 * the choice. getNatServers waits for a running ping, then reports the stored NAT timings as text.
 */
package com.gartavan.aiyou.net;

import com.prirabex.voicegames.webapi.ServerApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonServerListBean;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetServerIp {
    /**
     * One server endpoint. pingTime sums the measured round-trip milliseconds over a ping run, and
     * pingCount counts the probes sent; startPing resets both at the start of each run.
     */
    public static class IMServerInfo implements Serializable {
        public int serverType;
        public String serverIP;
        public int serverPort;
        public int pingTime = 0;
        public String serverPing ;
        public int pingCount = 0;

        public IMServerInfo(int serverType, String serverIP, int serverPort,String serverPing) {
            this.serverType = serverType;
            this.serverIP = serverIP;
            this.serverPort = serverPort;
            this.serverPing = serverPing;
        }
    }

    /**
     * Fixed 10-byte probe layout: byte 0 holds the server's list index, byte 1 the round number,
     * and bytes 2 to 9 a big-endian millisecond timestamp. Index bytes read back as signed values,
     * so only 0 to 127 come back unchanged.
     */
    public class PingPacket {
        public byte packet[] = new byte[10];

        public void setServerIndex(int sn) {
            packet[0] = (byte) sn;
        }

        public int getServerIndex() {
            return packet[0];
        }

        public void setPacketIndex(int i) {
            packet[1] = (byte) i;
        }

        public int getPacketIndex() {
            return packet[1];
        }

        public void setTimeStamp(long time) {
            setLong(time, packet, 2, 10);
        }

        public long getTimeStamp() {
            return getLong(packet, 2, 10);
        }

        /**
         * Writes n big-endian into data[begin..end), lowest byte last. For example, 258 over 2..10
         * gives data[9]=2, data[8]=1 and zeros before them.
         */
        private void setLong(long n, byte[] data, int begin, int end) {
            for (int i = end - 1; i >= begin; --i) {
                data[i] = (byte) (n % 256);
                n >>= 8;
            }
        }

        private void setInt(int n, byte[] data, int begin, int end) {
            setLong(n, data, begin, end);
        }

        private int getInt(byte[] data, int begin, int end) {
            return (int) getLong(data, begin, end);
        }

        /**
         * Reverses setLong by shifting each byte in from the right, masked with 0xff so bytes
         * above 127 are not sign-extended; the 258 example reads back as 1*256+2.
         */
        private long getLong(byte[] data, int begin, int end) {
            long n = 0;
            for (int i = begin; i < end; ++i) {
                n <<= 8;
                n += (long) (data[i] & 0xff);
            }
            return n;
        }
    }

    /**
     * Orders servers by ascending summed pingTime, so the fastest server comes first after
     * sorting.
     */
    class SortByPingValue implements Comparator {
        public int compare(Object o1, Object o2) {
            IMServerInfo i1 = (IMServerInfo) o1;
            IMServerInfo i2 = (IMServerInfo) o2;
            return i1.pingTime - i2.pingTime;
        }
    }
    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static GetServerIp getServerIp = null;

    public static GetServerIp getInstance() {
        if (getServerIp == null) {
            getServerIp = new GetServerIp();
        }
        return getServerIp;
    }

    /**
     * Candidate IM servers, filled from the network response or from the persisted list.
     */
    private ArrayList<IMServerInfo> m_voipServerList = new ArrayList<IMServerInfo>();

    /**
     * NAT servers to probe; startPing reorders this list in place.
     */
    private ArrayList<IMServerInfo> m_natServerList = new ArrayList<IMServerInfo>();
    /**
     * Position of the chosen server in m_voipServerList, with -1 meaning none chosen yet.
     * getNextIMServerInfo can leave it equal to the list size, and getIMServerInfo wraps that back
     * to 0.
     */
    private int m_serverIndex = -1;
    /**
     * The ping thread clears this flag while getNatServers polls it from another thread, so writes
     * must be visible across threads.
     */
    private volatile boolean m_pinging = false;
    /**
     * Set only after a successful server-list response; startPing does nothing until then.
     */
    private boolean m_serverLoaded = false;

    public IMServerInfo getIMServerInfo() {
        if (m_voipServerList == null) {
            m_voipServerList = new ArrayList<IMServerInfo>();
            this.saveLocalServerList( AppSharedData.getServerList() );
        }
        // An empty list is refilled from the persisted copy before a server is chosen.
        if (m_voipServerList.size() == 0) {
            this.saveLocalServerList( AppSharedData.getServerList() );
        }
        if (m_voipServerList.size() > 0) {
            // The first choice prefers the server IP saved by saveCurrentIMServer.
            if (m_serverIndex == -1) {
                String dft_server = AppSharedData.getDefaultIMServer();
                for ( int i = 0; i < m_voipServerList.size(); i++) {
                    if (dft_server.equals(m_voipServerList.get(i).serverIP)) {
                        m_serverIndex = i;
                        break;
                    }
                }
            }
            // With no saved match, the start index comes from the clock; for example, a clock
            // value of 1000 ms with 3 servers gives 1000 % 3 = 1.
            if (m_serverIndex == -1) {
                m_serverIndex = (int) (System.currentTimeMillis()
                        % m_voipServerList.size());
            }
            // Wraps after getNextIMServerInfo has stepped past the end; for example, index 3 in a
            // 3-server list becomes 0.
            if (m_serverIndex >= m_voipServerList.size()) {
                m_serverIndex = 0;
            }
            IMServerInfo i = null;
            if (m_serverIndex > -1
                    && m_serverIndex <= m_voipServerList.size() - 1) {
                i = (IMServerInfo) m_voipServerList.get(m_serverIndex);
            }
            return i;
        }
        // Null when neither memory nor storage holds any server.
        return null;
    }

    /**
     * Returns nothing and only advances m_serverIndex, so the next getIMServerInfo call yields the
     * following server. If no index was chosen yet, it first applies the same default-IP or
     * clock-based choice.
     */
    public void getNextIMServerInfo() {
        if (m_voipServerList == null) {
            m_voipServerList = new ArrayList<GetServerIp.IMServerInfo>();
            this.saveLocalServerList( AppSharedData.getServerList() );
        }
        if (m_voipServerList.size() == 0) {
            this.saveLocalServerList( AppSharedData.getServerList() );
        }
        if (m_voipServerList.size() > 0) {
            if (m_serverIndex == -1) {
                String dft_server = AppSharedData.getDefaultIMServer();
                for (int i = 0; i < m_voipServerList.size(); i++) {
                    if (dft_server.equals(m_voipServerList.get(i).serverIP)) {
                        m_serverIndex = i;

                        break;
                    }
                }
            }
            if (m_serverIndex == -1) {
                m_serverIndex = (int) (System.currentTimeMillis() % m_voipServerList.size());
            }
            // Not bounded here; getIMServerInfo wraps an index equal to the list size back to 0.
            m_serverIndex++;
        }
    }

    /**
     * Persists the current server's IP so that a later first call to getIMServerInfo picks it
     * again.
     */
    public void saveCurrentIMServer() {
        if (m_serverIndex != -1) {
            // Skips an index left at the list size by getNextIMServerInfo.
            if ( (m_voipServerList != null) && (m_serverIndex < m_voipServerList.size()) ) {
                IMServerInfo i = m_voipServerList.get(m_serverIndex);
                AppSharedData.saveDefaultIMServer(i.serverIP);
            }
        }
    }

    /**
     * Returns the stored NAT list as comma-separated ip:pingTime pairs, such as "a:150,b:10000". A
     * server that never answers totals 5 × 2000 = 10000.
     */
    public String getNatServers() {
        // Blocks the caller in 100 ms sleeps until a running ping finishes, so the timings read
        // come from a completed run.
        while (m_pinging) {
            try {
                Thread.sleep(100, 0);
            } catch (Exception e) {
            }
        }

        List<GetServerIp.IMServerInfo> serverList = AppSharedData.getNatList();
        String str = "";
        if (serverList != null) {
            for (int i = 0; i < serverList.size(); i++) {
                IMServerInfo ii = (IMServerInfo) serverList.get(i);
                str += ii.serverIP;
                str += ":";
                str += ii.pingTime;
                if (i < serverList.size() - 1) {
                    str += ",";
                }
            }
        }
        return str;
    }

    /**
     * Starts one background latency run. Returns at once if a run is active, the server list has
     * not loaded, or no NAT server is known.
     */
    public void startPing() {
        if (m_pinging) {
            return;
        }
        if (m_natServerList == null) {
            m_natServerList = new ArrayList<GetServerIp.IMServerInfo>();
            m_natServerList.addAll( AppSharedData.getNatList() );
        }
        if (!m_serverLoaded) {
            return;
        }
        if ((m_natServerList == null) || (m_natServerList.size() <= 0)) {
            return;
        }
        // Set before the hand-off so that a second call during the run returns early. Both the
        // socket-failure path and the normal end clear it again.
        m_pinging = true;
        AppContext.getInstance().getGlobalThreadPools().execute( new Runnable() {
            @Override
            public void run() {
                DatagramSocket pingSocket = null;
                try {
                    pingSocket = new DatagramSocket();
                    // Each receive waits at most 2000 ms, which is also the time charged for an
                    // unanswered probe.
                    pingSocket.setSoTimeout( 2000 );
                } catch ( SocketException e) {
                    e.printStackTrace();
                    if (pingSocket != null) {
                        pingSocket.close();
                    }
                    m_pinging = false;
                    return;
                }
                PingPacket sendData = new PingPacket();
                PingPacket recvData = new PingPacket();
                // Resets the totals so each run measures from zero.
                for (int indx = 0; indx < m_natServerList.size(); indx++) {
                    IMServerInfo serverInfo = (IMServerInfo) m_natServerList.get(indx);
                    serverInfo.pingCount = 0;
                    serverInfo.pingTime = 0;
                }
                // Five rounds, each probing every server once, so pingTime ends as a sum of five
                // samples. For example, replies of 40, 50 and 60 ms, one timeout and 45 ms give
                // 2195.
                for (int i = 0; i < 5; i++) {
                    long s_tick = System.currentTimeMillis();
                    for (int indx = 0; indx < m_natServerList.size(); indx++) {
                        IMServerInfo serverInfo = (IMServerInfo) m_natServerList.get(indx);
                        serverInfo.pingCount += 1;

                        sendData.setPacketIndex(i);
                        sendData.setServerIndex(indx);
                        sendData.setTimeStamp( System.currentTimeMillis() );

                        long pingTime = 2000;
                        try {
                            DatagramPacket sendPacket = new DatagramPacket( sendData.packet, 10,
                                    InetAddress.getByName( serverInfo.serverIP ), serverInfo.serverPort + 1 );
                            pingSocket.send( sendPacket );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Replies to earlier probes or other servers are dropped until the one
                            // tagged with this round and server index arrives, or the 2000 ms
                            // timeout ends the wait.
                            while (true) {
                                DatagramPacket recvPacket = new DatagramPacket( recvData.packet, 10 );
                                pingSocket.receive( recvPacket );
                                long now = System.currentTimeMillis();
                                if ( (recvData.getPacketIndex() == i) && (recvData.getServerIndex() == indx) ) {
                                    // The round trip is measured against the timestamp echoed in
                                    // the reply, not a local start time.
                                    pingTime = now - recvData.getTimeStamp();
                                    break;
                                }
                                System.out.println("Recv wrong packet!");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A timeout leaves the 2000 ms default for this sample.
                        serverInfo.pingTime += pingTime;
                    }
                    long e_tick = System.currentTimeMillis();
                    long t = e_tick - s_tick;
                    // Pads each round to at least 300 ms; for example, a 120 ms round then sleeps
                    // 180 ms.
                    if (t < 300) {
                        try {
                            Thread.sleep(300 - t, 0);
                        } catch (Exception e) {
                        }
                    }
                }
                // Sorts in place, so the fastest server is first both in memory and in the saved
                // copy.
                Collections.sort(m_natServerList, new SortByPingValue());
                if ((m_natServerList != null) && (m_natServerList.size() > 0)) {
                    AppSharedData.saveNatList(m_natServerList);
                }
                pingSocket.close();
                m_pinging = false;
            }
        });
    }

    /**
     * Fetches the server lists on a new thread. On failure nothing changes and m_serverLoaded
     * stays false, so startPing keeps returning early.
     */
    public void requestServerList() {
        m_serverLoaded = false;
        new Thread() {
            public void run() {
                String serverListStr = ServerApi.getInstance().getServerList( LoginUserSession.getInstance().getUserId(), 0 );
                ResponseParse.getInstance().parseJsonData( serverListStr, JsonServerListBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess( Object result ) {
                        if (result != null) {
                            JsonServerListBean entity = (JsonServerListBean) result;
                            JsonServerListBean.Data data = entity.data;
                            // The IM list is replaced only by a non-empty response; otherwise the
                            // previous servers stay.
                            if (data != null && data.servers != null && data.servers.size() > 0) {
                            	ServerApi.review = entity.data.review;
                                saveNetResponseServerList(data.servers);
                            }
                            if (data != null && data.nat != null && data.nat.size() > 0) {
                                saveNetResponseNatList(data.nat);
                            }
                            // Marked loaded even if neither list was present, then a ping starts
                            // on the current NAT list.
                            GetServerIp.this.m_serverLoaded = true;
                            GetServerIp.this.startPing();
                        }
                    }

                    @Override
                    public void requestFailure( int errorCode , String errorStr ){

                    }
                } );
            };
        }.start();
    }
    
    /**
     * 存储所有的 nat 信息
     * @param serverList
     */
    private void saveNetResponseNatList(List<JsonServerListBean.Data.ServiceInfo> serverList) {
        // Replaces the NAT list with the response's non-null entries. Persisting is left to
        // startPing, which saves the list after sorting.
        m_natServerList.clear();
        if ((serverList != null) && (serverList.size() > 0)) {
            for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList) {
                if (serviceInfo != null) {

                    IMServerInfo imInfo = new IMServerInfo( serviceInfo.type,
                            serviceInfo.ip, serviceInfo.port,serviceInfo.ping );
                    m_natServerList.add(imInfo);
                }
            }
        }
    }

    private void saveNetResponseServerList(List<JsonServerListBean.Data.ServiceInfo> serverList) {
        // Replaces the IM list with the non-null entries and persists it only when at least one
        // remains.
        m_voipServerList.clear();
        if ((serverList != null) && (serverList.size() > 0)) {
            for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList) {
                if (serviceInfo != null) {
                    IMServerInfo imInfo = new IMServerInfo( serviceInfo.type,
                            serviceInfo.ip, serviceInfo.port,serviceInfo.ping);
                    m_voipServerList.add(imInfo);
                }
            }
        }
        if( null != m_voipServerList && m_voipServerList.size() > 0 ) {
            AppSharedData.saveServerList( m_voipServerList );
        }
    }
    /**
     * 存储服务器信息
     */
    public void saveLocalServerList( List<GetServerIp.IMServerInfo> localServerList ) {
        // Replaces the in-memory IM list with the given entries. Null or empty input leaves it
        // empty, and then getIMServerInfo returns null.
        m_voipServerList.clear();
        if ((localServerList != null) && (localServerList.size() > 0)) {
            m_voipServerList.addAll(localServerList);
        }
    }
}
