import java.util.Collections;

import com.hc.common.httpclient.HttpClientUtil;
import com.hc.common.httpclient.HttpResponsePojo;

/** Sends a GET and a POST to the URL given on the command line and prints both responses. */
public class Example {

	public static void main(String[] args) throws Exception {
		String url = args[0];

		HttpResponsePojo get = HttpClientUtil.get(url);
		System.out.println("GET  " + get);

		HttpResponsePojo post = HttpClientUtil.post(url, "{\"hello\":\"world\"}",
				Collections.singletonMap("X-Example", "1"));
		System.out.println("POST " + post);
	}
}
