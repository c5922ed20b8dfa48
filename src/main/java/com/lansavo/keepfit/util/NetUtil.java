package com.lansavo.keepfit.util;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求. 代理按 JVM 的系统属性(http.proxyHost / http.proxyPort)走.
 * 异常原样抛给 NetTask: UnknownHostException, ConnectTimeoutException,
 * ClientProtocolException(HTTP 错误状态码), 其它 IOException.
 */
public class NetUtil {

	private static final int TIMEOUT = 10 * 1000;

	// file 为空时普通表单提交; 否则 multipart, 图片放在 "image" 里. 值为 null 的参数不发.
	public static String postImg(String url, HashMap<String, String> params, File file)
			throws IOException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setDefaultRequestConfig(config).build();
		try {
			HttpPost post = new HttpPost(url);
			if (file == null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() != null) {
						pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
			} else {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setCharset(Consts.UTF_8);
				ContentType text = ContentType.create("text/plain", Consts.UTF_8);
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// "image" 是本地路径, 由文件本身代替
					if (entry.getValue() != null && !"image".equals(entry.getKey())) {
						builder.addTextBody(entry.getKey(), entry.getValue(), text);
					}
				}
				builder.addBinaryBody("image", file, ContentType.create("image/jpeg"), file.getName());
				post.setEntity(builder.build());
			}
			CloseableHttpResponse response = client.execute(post);
			try {
				int status = response.getStatusLine().getStatusCode();
				if (status >= 300) {
					throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
				}
				return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
