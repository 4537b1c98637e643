/*
 * Runs each JRequest call and Utils.isPackageInstalled once against values given as system
 * properties, printing each result so the calls can be tried by hand against a real server.
 * Robolectric supplies the application context that the package check needs. Each printed line
 * adds the parsed error code and description when the request has one.
 */
package com.tallalia.theme.xmax.example;

import com.tallalia.theme.xmax.util.JRequest;
import com.tallalia.theme.xmax.util.Utils;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does each job once: mvn -q test -Dtest=Example -Durl=URL -Dform='name=value&name=value'
 * -Dpackage=NAME -Dfile=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		String url = System.getProperty("url");

		JRequest get = new JRequest(url);
		// The URL constructor performs the GET itself, so the status can be read at once;
		// forceGetResponse is used because getResponse gives an empty string on a failed status.
		print("GET", get.getStatus() + " " + get.forceGetResponse(), get);

		JRequest data = new JRequest();
		data.getData(url);
		print("getData", data.getStatus() + " " + data.forceGetResponse(), data);

		JRequest post = new JRequest();
		// An absent form property becomes an empty string, which parses to no pairs, so an empty
		// form is posted.
		String form = System.getProperty("form", "");
		print("postData", post.postData(url, URLEncodedUtils.parse(form, StandardCharsets.UTF_8)), post);

		System.out.println("getStringFromFile: " + JRequest.getStringFromFile(System.getProperty("file")));
		System.out.println("isPackageInstalled: "
				+ Utils.isPackageInstalled(System.getProperty("package"), RuntimeEnvironment.getApplication()));
	}

	private static void print(String job, String result, JRequest request) {
		JRequest.ErrorDescription error = request.getError();
		System.out.println(job + ": " + result
				+ (error == null ? "" : " (error " + error.getErrorCode() + ": " + error.getDescription() + ")"));
	}
}
