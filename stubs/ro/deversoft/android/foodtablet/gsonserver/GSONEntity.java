/*
 * Inlocuitor pentru serverul de legatura al tabletelor (relay-ul producatorului): serveste chiar
 * el metodele @RMI prin HTTP POST la /<namespace>. Cererea {"id":1,"method":"...","params":[...]}
 * apeleaza metoda publica @RMI cu acel nume si numar de parametri; raspunsul e
 * {"id":1,"result":...} sau {"id":1,"error":...}. secret si keepAliveRate tin de relay si doar se
 * pastreaza.
 */
package ro.deversoft.android.foodtablet.gsonserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.annotations.RMI;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class GSONEntity {

    protected String secret;

    protected Integer keepAliveRate;

    private final Gson gson;

    public GSONEntity(String urlapp, String namespace, String secret, Integer keepAliveRate)
            throws InvocationTargetException, URISyntaxException {
        this.secret = secret;
        this.keepAliveRate = keepAliveRate;
        gson = buildGson();
        URI uri = new URI(urlapp);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/" + namespace, this::handle);
            server.start();
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        }
    }

    protected abstract Gson buildGson();

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer.add("id", request.get("id"));
            String name = request.get("method").getAsString();
            JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
            answer.add("result", gson.toJsonTree(new Parameter(call(name, params))));
        } catch (InvocationTargetException e) {
            answer.add("error", error(e.getCause()));
        } catch (Exception e) {
            answer.add("error", error(e));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object call(String name, JsonArray params) throws Exception {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(RMI.class)
                    && method.getParameterCount() == params.size()) {
                Object[] args = new Object[params.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = gson.fromJson(params.get(i), method.getGenericParameterTypes()[i]);
                }
                return method.invoke(this, args);
            }
        }
        throw new NoSuchMethodException(name + " cu " + params.size() + " parametri");
    }

    private JsonElement error(Throwable cause) {
        Exception exception = cause instanceof Exception ? (Exception) cause : new Exception(cause);
        return gson.toJsonTree(exception, Exception.class);
    }
}
