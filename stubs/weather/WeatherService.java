/*
 * Stand-in for the weather service that the weather elements ask (the URLs in app.media.Constants):
 * it answers the current conditions, daily forecast, location and hourly forecast requests and
 * serves the city photo, for the locations in a data file (locations.properties beside this file),
 * read again for each request. The file gives °C and km/h: the forecasts come in the unit that the
 * request's metric flag asks for (true: °C, otherwise °F), the current conditions in both. Times are
 * now at the location's GMT offset; the hourly forecast starts at the current hour. A location the
 * file lacks, the photo of a location without one, or any other path gets 404.
 *
 *   java stubs/weather/WeatherService.java [port] [data file]     (8089, stubs/weather/locations.properties)
 *
 * and the app with the setting -Dweather.server=http://127.0.0.1:8089 asks it.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers each request by reading the data file, matching the path with PATH and building the JSON
 * text by hand. Every query parameter is ignored except metric and getphotos, so no key or
 * language is checked. The 10day and 12hour paths answer with as many entries as the data file
 * lists for the location, not a fixed count. Dates start from now at the file's offset, with daily
 * entries set to 07:00 local. Cityscape photos are a plain colour rendered here, not a fetched
 * picture.
 */
public final class WeatherService {

    private static final Pattern PATH = Pattern.compile(
            "/(currentconditions/v1|forecasts/v1/daily/10day|locations/v1|forecasts/v1/hourly/12hour|cityscapes)/(\\w+?)(_[LP]HD_XXL)?\\.(json|jpg)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private WeatherService() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/weather/locations.properties");
        start(port, data);
        System.out.println("weather service on http://127.0.0.1:" + port + " with " + data);
    }

    /** Serves on the loopback address until the returned server is stopped. */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        Properties locations = new Properties();
        try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            locations.load(in);
        }
        Matcher request = PATH.matcher(exchange.getRequestURI().getPath());
        String key = request.matches() ? request.group(2) : null;
        String location = key == null ? null : locations.getProperty(key + ".location");
        boolean photo = key != null && request.group(1).equals("cityscapes");
        if (location == null || photo != request.group(4).equals("jpg") || photo && locations.getProperty(key + ".photo") == null) {
            send(exchange, 404, "application/json", "{\"Message\":\"Unknown location or request\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = "&" + exchange.getRequestURI().getQuery() + "&";
        boolean metric = query.contains("&metric=true&");
        String[] place = location.split("\\|");
        OffsetDateTime now = Instant.now().atOffset(ZoneOffset.ofTotalSeconds((int) (Double.parseDouble(place[3]) * 3600)))
                .truncatedTo(ChronoUnit.SECONDS);
        String json;
        switch (request.group(1)) {
            case "currentconditions/v1":
                json = current(key, locations, now, query.contains("&getphotos=true&"), exchange.getRequestHeaders().getFirst("Host"));
                break;
            case "forecasts/v1/daily/10day":
                json = daily(locations.getProperty(key + ".days"), now, metric);
                break;
            case "locations/v1":
                json = "{\"Key\":\"" + key + "\",\"LocalizedName\":" + text(place[0]) + ",\"EnglishName\":" + text(place[0])
                        + ",\"Country\":{\"ID\":" + text(place[1]) + ",\"EnglishName\":" + text(place[2])
                        + "},\"TimeZone\":{\"GmtOffset\":" + decimal(Double.parseDouble(place[3])) + "}}";
                break;
            case "forecasts/v1/hourly/12hour":
                json = hourly(locations.getProperty(key + ".hours"), now, metric);
                break;
            default:
                // The _LHD_XXL suffix gives a 480x270 landscape JPEG and _PHD_XXL a 270x480
                // portrait one. Either way it is filled with the hex colour before the | in the
                // .photo entry, so that entry's source part never shapes the image.
                send(exchange, 200, "image/jpeg", photo(locations.getProperty(key + ".photo").split("\\|")[0], request.group(3).startsWith("_L")));
                return;
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    // now: icon|text|temperature|RealFeel|wind km/h|wind direction; photo: colour|source
    private static String current(String key, Properties locations, OffsetDateTime now, boolean photos, String host) {
        String[] field = locations.getProperty(key + ".now").split("\\|");
        double wind = Double.parseDouble(field[4]);
        StringBuilder json = new StringBuilder("[{\"LocalObservationDateTime\":\"").append(TIME.format(now))
                .append("\",\"EpochTime\":").append(now.toEpochSecond())
                .append(",\"WeatherText\":").append(text(field[1])).append(",\"WeatherIcon\":").append(field[0])
                .append(",\"IsDayTime\":").append(now.getHour() >= 6 && now.getHour() < 18)
                .append(",\"Temperature\":").append(bothUnits(Double.parseDouble(field[2])))
                .append(",\"RealFeelTemperature\":").append(bothUnits(Double.parseDouble(field[3])))
                .append(",\"Wind\":{\"Direction\":{\"Localized\":").append(text(field[5]))
                .append("},\"Speed\":{\"Metric\":{\"Value\":").append(decimal(wind))
                .append(",\"Unit\":\"km/h\"},\"Imperial\":{\"Value\":").append(decimal(wind / 1.609344)).append(",\"Unit\":\"mi/h\"}}}");
        if (photos) {
            String link = "http://" + host + "/cityscapes/" + key;
            json.append(",\"Photos\":[{\"Source\":").append(text(locations.getProperty(key + ".photo", "|").split("\\|", -1)[1]))
                    .append(",\"PortraitLink\":\"").append(link).append("_P_L.jpg\",\"LandscapeLink\":\"").append(link).append("_L_L.jpg\"}]");
        }
        return json.append("}]").toString();
    }

    // days: icon|phrase|min|max|precipitation by day|by night, one day after another, separated by ;
    private static String daily(String days, OffsetDateTime now, boolean metric) {
        StringBuilder json = new StringBuilder("{\"DailyForecasts\":[");
        String[] day = days.split(";");
        for (int i = 0; i < day.length; i++) {
            String[] field = day[i].trim().split("\\|");
            OffsetDateTime date = now.truncatedTo(ChronoUnit.DAYS).plusDays(i).withHour(7);
            json.append(i == 0 ? "" : ",").append("{\"Date\":\"").append(TIME.format(date)).append("\",\"EpochDate\":").append(date.toEpochSecond())
                    .append(",\"Temperature\":{\"Minimum\":").append(oneUnit(Double.parseDouble(field[2]), metric))
                    .append(",\"Maximum\":").append(oneUnit(Double.parseDouble(field[3]), metric))
                    .append("},\"Day\":{\"Icon\":").append(field[0]).append(",\"IconPhrase\":").append(text(field[1]))
                    .append(",\"PrecipitationProbability\":").append(field[4])
                    .append("},\"Night\":{\"PrecipitationProbability\":").append(field[5]).append("}}");
        }
        return json.append("]}").toString();
    }

    // hours: icon|phrase|temperature, from the current hour on, separated by ;
    private static String hourly(String hours, OffsetDateTime now, boolean metric) {
        StringBuilder json = new StringBuilder("[");
        String[] hour = hours.split(";");
        for (int i = 0; i < hour.length; i++) {
            String[] field = hour[i].trim().split("\\|");
            OffsetDateTime time = now.truncatedTo(ChronoUnit.HOURS).plusHours(i);
            json.append(i == 0 ? "" : ",").append("{\"DateTime\":\"").append(TIME.format(time)).append("\",\"EpochDateTime\":").append(time.toEpochSecond())
                    .append(",\"WeatherIcon\":").append(field[0]).append(",\"IconPhrase\":").append(text(field[1]))
                    .append(",\"Temperature\":").append(oneUnit(Double.parseDouble(field[2]), metric)).append("}");
        }
        return json.append("]").toString();
    }

    private static String bothUnits(double celsius) {
        return "{\"Metric\":" + oneUnit(celsius, true) + ",\"Imperial\":" + oneUnit(celsius, false) + "}";
    }

    private static String oneUnit(double celsius, boolean metric) {
        return metric ? "{\"Value\":" + decimal(celsius) + ",\"Unit\":\"C\"}" : "{\"Value\":" + decimal(celsius * 9 / 5 + 32) + ",\"Unit\":\"F\"}";
    }

    // always with a fraction, as the service writes its numbers
    private static String decimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // the city photo: one colour, landscape or portrait
    private static byte[] photo(String colour, boolean landscape) throws IOException {
        BufferedImage image = new BufferedImage(landscape ? 480 : 270, landscape ? 270 : 480, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour, 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
