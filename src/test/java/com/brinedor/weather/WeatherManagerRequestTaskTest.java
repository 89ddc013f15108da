package com.brinedor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerRequestTaskTest {

  /**
   * Temperatures are in kelvin: 289.5 − 273.15 = 16.35 °C, and × 9/5 + 32 = 61.43 °F. Wind 7.31
   * m/s × 3.6 = 26.32 kph.
   */
  private static final String OWM = "{\"coord\":{\"lon\":139,\"lat\":35},"
      + "\"weather\":[{\"id\":804,\"main\":\"Clouds\",\"description\":\"overcast clouds\",\"icon\":\"04n\"}],"
      + "\"main\":{\"temp\":289.5,\"humidity\":89,\"pressure\":1013},\"wind\":{\"speed\":7.31,\"deg\":187.002}}";

  /**
   * Tests change the default locale, so it is saved here and restored in stopServer.
   */
  private final Locale locale = Locale.getDefault();
  private HttpServer server;
  private String base;
  private boolean done;
  private JSONObject data;
  private String userInfo;
  private String failure;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system pick a free port, which is read back for base.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Only /weather and /text answer 200. /text sends a body that is not JSON, to reach the
        // parse failure.
        int status = path.equals("/weather") || path.equals("/text") ? 200 : 404;
        byte[] body = (path.equals("/weather") ? OWM : "not json").getBytes("UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    Locale.setDefault(locale);
    server.stop(0);
  }

  /**
   * Clears the last fetch's outcome so a stale result cannot satisfy the next asserts.
   */
  private void fetch(String url) throws InterruptedException {
    done = false;
    data = null;
    userInfo = null;
    failure = null;
    WeatherManagerRequestTask task = new WeatherManagerRequestTask();
    task.setRequestTaskListene(new WeatherManagerRequestTask.WeatherManagerRequestTaskListener() {
      public void onConnectionFailed() {
        failure = "connection";
        done = true;
      }
      public void onRequestDidFailedStatus(String error, String info) {
        failure = error;
        userInfo = info;
        done = true;
      }
      public void onRequestDidFinishLoad(JSONObject json, String info) {
        data = json;
        userInfo = info;
        done = true;
      }
    });
    // The second argument is handed back as userInfo in both the success and failure callbacks.
    task.execute(url, "tokyo");
    // Up to 300 × 20 ms (about 6 s), idling the main looper so the callback posted there runs.
    for (int i = 0; i < 300 && !done; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done);
  }

  @Test
  public void fetchesTheWeatherAndTheModelReadsIt() throws Exception {
    // The Chinese name depends on the default locale: Simplified here, Traditional below.
    Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    fetch(base + "/weather?q=tokyo");
    assertEquals("tokyo", userInfo);
    WeatherModel model = (WeatherModel) WeatherModel.initWithJsonObject(data);
    assertEquals("Clouds", model.weather);
    assertEquals("nt_mostlycloudy", model.icon);
    assertEquals("云", model.weatherCN);
    assertEquals(16.35f, model.temp_c, 0.01f);
    assertEquals(61.43f, model.temp_f, 0.01f);
    assertEquals(1013f, model.pressure_mb, 0);
    assertEquals(89f, model.relative_humidity, 0);
    assertEquals("35", model.display_location.latitude);
    assertEquals("139", model.display_location.longitude);
    assertEquals(26.32f, model.wind_kph, 0.01f);

    Locale.setDefault(Locale.TRADITIONAL_CHINESE);
    assertEquals("雲", model.getCNWeather("04n"));
  }

  @Test
  public void failuresReachTheFailureCallbacks() throws Exception {
    fetch(base + "/missing");
    assertEquals("404", failure);
    assertEquals("tokyo", userInfo);
    fetch(base + "/text");
    assertTrue(failure != null);
    assertNull(data);
    // Relies on nothing listening on port 1, which gives the connection-failure path.
    fetch("http://127.0.0.1:1/weather");
    assertEquals("connection", failure);
  }
}
