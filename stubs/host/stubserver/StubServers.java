package stubserver;

import java.io.IOException;

/**
 * Both stub servers as the app finds them on this machine: the API server on 18080 (the app's
 * api_server_url), whose server list hands out the IM server 127.0.0.1:18090 and a NAT entry
 * whose UDP echo answers on 18091.
 */
public class StubServers {

	public static ApiServer api;
	public static ImServer im;

	public static void start() throws IOException {
		api = ApiServer.start(18080, "127.0.0.1", 18090);
		im = ImServer.start(18090, 18091, api::imLoginOk);
	}

	public static void stop() {
		im.stop();
		api.stop();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("API server on http://127.0.0.1:18080/, IM server on 127.0.0.1:18090 (UDP 18091); Ctrl-C stops them");
	}
}
