/*
 * Web answers of the backend stand-in (see BackendServer): the bike H5 pages under /h5 (help pages,
 * invitation sign-up, trip, the payment result page RedirectionResult.html, the Redsys payment page
 * that -- like every payment stand-in -- answers unpaid, and small images), and, under /maps/api,
 * the Google geocoding, directions and place web services the map code calls, answered from a small
 * table of cities and from straight walking lines.
 */
package backendstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class WebPages {
    /** name, placeId, lat, lng (the geocoded centre; Beijing's lies 700 m west of the seed bikes), country, country code, region. */
    static final Object[][] CITIES = {
            {"Beijing", BackendState.PLACE_ID, 39.9042, 116.3992, "China", "CN", "Beijing"},
            {"Shanghai", "ChIJMzz1sUBwsjURoWTDI5QSlQI", 31.2304, 121.4737, "China", "CN", "Shanghai"},
            {"Madrid", "ChIJgTwKgJcpQg0RaSKMYcHeNsQ", 40.4168, -3.7038, "Spain", "ES", "Community of Madrid"},
            {"London", "ChIJdd4hrwug2EcRmSrV3Vo6llI", 51.5074, -0.1278, "United Kingdom", "GB", "England"},
    };
    static final String[] STREETS = {"Chang'an Avenue", "Wangfujing Street", "Dongdan North Street", "Nanheyan Street"};

    private final BackendState st;
    private final Map<String, byte[]> images = new HashMap<>();

    WebPages(BackendState st) {
        this.st = st;
    }

    // ------------------------------------------------------------------ H5

    Reply h5(Call c) {
        String p = c.path;
        String lower = p.toLowerCase();
        if (lower.startsWith("/img/")) return image(p.substring(5));
        if (!lower.endsWith(".html")) return Reply.http(404, "No page " + p);
        String name = p.substring(p.lastIndexOf('/') + 1, p.length() - 5);
        switch (name.toLowerCase()) {
            case "main":
                return page(mainTitle(c.q("adcode")), "<p>" + mainText(c.q("adcode")) + "</p>");
            case "signup":
                return page("Join the ride", "<p>Your friend " + escape(c.q("nickName")) + " invites you to ride.</p>"
                        + "<p>Inviter: " + escape(c.q("inviterId")) + "</p>");
            case "trip":
                return trip(c);
            case "redirectionresult":
                boolean ok = "true".equalsIgnoreCase(c.q("Success"));
                return page(ok ? "Payment done" : "Payment not done",
                        "<p>" + escape(c.q("Kind")) + ": " + (ok ? "paid" : "not paid") + "</p>");
            case "redsys":
                return redsys(c);
            default:
                return page(name, "<p>" + escape(name) + "</p>");
        }
    }

    private static String mainTitle(String adcode) {
        if (adcode == null) return "Bike";
        switch (adcode) {
            case "HowToParkGlobal":
                return "How to park";
            case "RidingAreaExpl":
                return "The ride area";
            case "AboutPorterage":
                return "About moving bikes";
            case "PhoneCharing":
                return "Phone charging";
            default:
                return adcode;
        }
    }

    private static String mainText(String adcode) {
        if ("HowToParkGlobal".equals(adcode)) return "Park inside the ride area, away from forbidden areas, then lock the bike.";
        if ("RidingAreaExpl".equals(adcode)) return "Rides must end inside the area drawn on the map.";
        if ("AboutPorterage".equals(adcode)) return "Bikes parked badly may be moved by the service team.";
        if ("PhoneCharing".equals(adcode)) return "Some bikes can charge your phone while you ride.";
        return "Bike service";
    }

    /** The trip page: the member's trip with that id and its figures. */
    private Reply trip(Call c) {
        String id = c.q("id");
        for (BackendState.Order o : st.orders.values()) {
            if (c.session == null || o.memberId != c.session.memberId) continue;
            for (BackendState.Trip t : o.trips) {
                if (!String.valueOf(t.id).equals(id)) continue;
                return page("Trip " + t.id, "<p>Bike " + escape(o.bikeCode) + "</p><p>Distance: " + t.distance
                        + " m</p><p>Started: " + Reply.iso(t.startedAt) + "</p><p>Stopped: " + Reply.iso(t.stoppedAt)
                        + "</p><p>Status: " + t.status + "</p>");
            }
        }
        return page("Trip", "<p>No such trip.</p>");
    }

    /**
     * The card payment page: paying here never succeeds (a stand-in answers unpaid), so the result
     * page says Success=true only for a payment already marked paid, which no stand-in does.
     */
    private Reply redsys(Call c) {
        String kind = c.q("kind") != null ? c.q("kind") : "Deposit";
        BackendState.Payment p = st.payments.get(c.q("paymentId"));
        boolean paid = "POST".equals(c.method) && p != null && "Paid".equals(p.status);
        String result = c.baseUrl + "/h5/RedirectionResult.html?Kind=" + kind + "&Success=" + paid;
        if ("POST".equals(c.method)) return Reply.redirect(result);
        String amount = p == null ? "?" : String.format(Locale.ROOT, "%.2f", p.amount);
        return page("Card payment", "<p>Amount: " + amount + "</p><form method=\"post\" action=\"" + c.baseUrl
                + "/h5/redsys.html?paymentId=" + escape(c.q("paymentId")) + "&kind=" + escape(kind)
                + "\"><button type=\"submit\">Pay</button></form><p><a href=\"" + result + "\">Cancel</a></p>");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small solid PNG, its colour taken from the name. */
    private Reply image(String name) {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                return Reply.http(500, "Image failed");
            }
            png = out.toByteArray();
            images.put(name, png);
        }
        return Reply.bytes("image/png", png);
    }

    // ------------------------------------------------------------------ Google web services

    Reply maps(Call c) {
        String p = c.path.toLowerCase();
        if (p.startsWith("/geocode/")) return geocode(c);
        if (p.startsWith("/directions/")) return directions(c);
        if (p.startsWith("/place/autocomplete/")) return autocomplete(c);
        if (p.startsWith("/place/details/")) return placeDetails(c);
        return Reply.json(Reply.obj("status", "INVALID_REQUEST", "error_message", "No route " + c.path));
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object[] nearestCity(double lat, double lng) {
        Object[] best = CITIES[0];
        double bestD = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double d = BackendState.distance(lat, lng, (Double) city[2], (Double) city[3]);
            if (d < bestD) {
                bestD = d;
                best = city;
            }
        }
        return best;
    }

    private static Map<String, Object> location(double lat, double lng) {
        return Reply.obj("lat", lat, "lng", lng);
    }

    private static Map<String, Object> component(String name, String shortName, String... types) {
        return Reply.obj("long_name", name, "short_name", shortName, "types", types);
    }

    private static Map<String, Object> geometry(double lat, double lng, double span) {
        return Reply.obj("location", location(lat, lng), "location_type", "APPROXIMATE",
                "viewport", Reply.obj("northeast", location(lat + span, lng + span), "southwest", location(lat - span, lng - span)));
    }

    private Reply geocode(Call c) {
        double[] ll = latLng(c.q("latlng"));
        List<Map<String, Object>> results = new ArrayList<>();
        if (ll != null) {
            Object[] city = nearestCity(ll[0], ll[1]);
            int n = (int) (Math.abs(ll[0] * 10000 + ll[1] * 10000) % 200) + 1;
            String street = STREETS[(int) (Math.abs(ll[0] * 1000 + ll[1] * 1000) % STREETS.length)];
            List<Map<String, Object>> comps = new ArrayList<>();
            comps.add(component(String.valueOf(n), String.valueOf(n), "street_number"));
            comps.add(component(street, street, "route"));
            comps.add(component((String) city[0], (String) city[0], "locality", "political"));
            comps.add(component((String) city[6], (String) city[6], "administrative_area_level_1", "political"));
            comps.add(component((String) city[4], (String) city[5], "country", "political"));
            String formatted = n + " " + street + ", " + city[0] + ", " + city[4];
            results.add(Reply.obj("formatted_address", formatted, "address_components", comps,
                    "place_id", city[1], "types", new String[]{"street_address"},
                    "geometry", geometry(ll[0], ll[1], 0.001)));
            results.add(cityResult(city));
        } else {
            // With neither latlng nor address, Google answers INVALID_REQUEST, but this code falls
            // through to ZERO_RESULTS. An address that names no listed city or station also gives
            // ZERO_RESULTS here, where Google would still geocode it.
            String address = c.q("address");
            if (address != null) {
                String a = address.replace('+', ' ').toLowerCase();
                for (Object[] city : CITIES) {
                    if (a.contains(((String) city[0]).toLowerCase())) results.add(cityResult(city));
                }
                for (BackendState.Station s : st.stations) {
                    if (a.contains(s.name.toLowerCase())) {
                        Object[] city = nearestCity(s.latitude, s.longitude);
                        results.add(Reply.obj("formatted_address", s.address, "place_id", "station-" + s.id,
                                "address_components", cityComponents(city), "types", new String[]{"point_of_interest"},
                                "geometry", geometry(s.latitude, s.longitude, 0.001)));
                    }
                }
            }
        }
        return Reply.json(Reply.obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static List<Map<String, Object>> cityComponents(Object[] city) {
        List<Map<String, Object>> comps = new ArrayList<>();
        comps.add(component((String) city[0], (String) city[0], "locality", "political"));
        comps.add(component((String) city[6], (String) city[6], "administrative_area_level_1", "political"));
        comps.add(component((String) city[4], (String) city[5], "country", "political"));
        return comps;
    }

    private static Map<String, Object> cityResult(Object[] city) {
        return Reply.obj("formatted_address", city[0] + ", " + city[4], "address_components", cityComponents(city),
                "place_id", city[1], "types", new String[]{"locality", "political"},
                "geometry", geometry((Double) city[2], (Double) city[3], 0.2));
    }

    /** A straight walking line from origin to destination. */
    private Reply directions(Call c) {
        double[] from = latLng(c.q("origin"));
        double[] to = latLng(c.q("destination"));
        // Google answers a missing origin or destination with INVALID_REQUEST, and geocodes an
        // origin or destination written as an address. Here both of these cases give NOT_FOUND,
        // because only "lat,lng" text is parsed.
        if (from == null || to == null) return Reply.json(Reply.obj("routes", new ArrayList<>(), "status", "NOT_FOUND"));
        int meters = (int) Math.round(BackendState.distance(from[0], from[1], to[0], to[1]));
        int seconds = (int) Math.round(meters / 1.3);
        Map<String, Object> distance = Reply.obj("value", meters, "text", meters + " m");
        // Google writes "1 min" for a single minute. This code always writes "mins", and a walk
        // under a minute still shows 1 while its value stays the exact seconds.
        Map<String, Object> duration = Reply.obj("value", seconds, "text", Math.max(1, seconds / 60) + " mins");
        String polyline = encodePolyline(new double[][]{from, to});
        Map<String, Object> step = Reply.obj("distance", distance, "duration", duration,
                "start_location", location(from[0], from[1]), "end_location", location(to[0], to[1]),
                "polyline", Reply.obj("points", polyline), "travel_mode", "WALKING",
                "html_instructions", "Walk to the destination");
        List<Map<String, Object>> steps = new ArrayList<>();
        steps.add(step);
        Map<String, Object> leg = Reply.obj("distance", distance, "duration", duration,
                "start_location", location(from[0], from[1]), "end_location", location(to[0], to[1]),
                "start_address", c.q("origin"), "end_address", c.q("destination"), "steps", steps);
        List<Map<String, Object>> legs = new ArrayList<>();
        legs.add(leg);
        Map<String, Object> route = Reply.obj("legs", legs, "overview_polyline", Reply.obj("points", polyline),
                "summary", "Walk", "bounds", Reply.obj(
                        "northeast", location(Math.max(from[0], to[0]), Math.max(from[1], to[1])),
                        "southwest", location(Math.min(from[0], to[0]), Math.min(from[1], to[1]))));
        List<Map<String, Object>> routes = new ArrayList<>();
        routes.add(route);
        return Reply.json(Reply.obj("routes", routes, "status", "OK"));
    }

    private static String encodePolyline(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : (v << 1);
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Cities and stations whose name contains the input. */
    private Reply autocomplete(Call c) {
        String input = c.q("input");
        List<Map<String, Object>> predictions = new ArrayList<>();
        // A missing or blank input gets INVALID_REQUEST from Google's autocomplete, but here it
        // gives an empty list with ZERO_RESULTS.
        if (input != null && !input.trim().isEmpty()) {
            String in = input.replace('+', ' ').trim().toLowerCase();
            for (Object[] city : CITIES) {
                if (((String) city[0]).toLowerCase().contains(in)) {
                    predictions.add(prediction((String) city[0], city[4] + "", (String) city[1]));
                }
            }
            for (BackendState.Station s : st.stations) {
                if (s.name.toLowerCase().contains(in) || s.address.toLowerCase().contains(in)) {
                    predictions.add(prediction(s.name, s.address, "station-" + s.id));
                }
            }
        }
        return Reply.json(Reply.obj("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static Map<String, Object> prediction(String main, String secondary, String placeId) {
        return Reply.obj("description", main + ", " + secondary, "place_id", placeId,
                "structured_formatting", Reply.obj("main_text", main, "secondary_text", secondary));
    }

    private Reply placeDetails(Call c) {
        String id = c.q("place_id");
        if (id != null) {
            for (Object[] city : CITIES) {
                if (city[1].equals(id)) {
                    Map<String, Object> r = cityResult(city);
                    r.put("name", city[0]);
                    return Reply.json(Reply.obj("result", r, "status", "OK"));
                }
            }
            for (BackendState.Station s : st.stations) {
                if (("station-" + s.id).equals(id)) {
                    return Reply.json(Reply.obj("result", Reply.obj("name", s.name, "formatted_address", s.address,
                            "place_id", id, "geometry", geometry(s.latitude, s.longitude, 0.001)), "status", "OK"));
                }
            }
        }
        // A request with no place_id gets INVALID_REQUEST from Google, but here it gets NOT_FOUND,
        // the same answer as an unknown id.
        return Reply.json(Reply.obj("status", "NOT_FOUND"));
    }
}
