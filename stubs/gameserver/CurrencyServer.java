/*
 * Stand-in for a game's currency server (not rebuilt): a small HTTP server on this machine. It
 * keeps the credits that reach it (GET /credit?user=U&amount=N, the ad network's
 * server-to-server callback) and answers each update (GET /update?user=U&application=A) with the
 * user's credits not yet paid out, each credit once. It serves one game, so the application is
 * only read.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

public class CurrencyServer {
	private final HttpServer mServer;
	private final HashMap<String, Integer> mUnpaidCredits = new HashMap<String, Integer>();

	public CurrencyServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/credit", exchange -> {
			HashMap<String, String> query = parseQuery(exchange);
			synchronized (mUnpaidCredits) {
				mUnpaidCredits.merge(query.get("user"), Integer.parseInt(query.get("amount")), Integer::sum);
			}
			answer(exchange, "OK");
		});
		mServer.createContext("/update", exchange -> {
			Integer unpaid;
			synchronized (mUnpaidCredits) {
				unpaid = mUnpaidCredits.remove(parseQuery(exchange).get("user"));
			}
			answer(exchange, String.valueOf(unpaid != null ? unpaid : 0));
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static HashMap<String, String> parseQuery(HttpExchange exchange) throws IOException {
		HashMap<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
