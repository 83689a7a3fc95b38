/*
 * Stand-in for the bike backend's data store (part of the backend stand-in, see BackendServer): the
 * members, sessions, bikes, orders, payments, tickets and reports the real servers keep in their
 * databases, here kept in memory. It starts from a small seed (bikes, stations, a ride area, a
 * forbidden area, season tickets on sale, app settings, two members) and changes only when a request
 * or a test tells it to.
 */
package backendstub;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class BackendState {

    /** The seed city centre (Beijing). */
    public static final double CENTER_LAT = 39.9042;
    public static final double CENTER_LNG = 116.4074;
    public static final String PLACE_ID = "ChIJuSwU55ZS8DURiqkPryBWYrk";
    public static final String CITY_NAME = "Beijing";

    // ------------------------------------------------------------------ entities

    public static class Member {
        public int id;
        public String signInName;
        public String password;
        public String nickName;
        public String portraitUrl;
        public String agent;
        public String invitationCode;
        public String realName;
        public String idCardNo;
        public String mobile;
        public String placeId;
        public String photoUrl;
        public boolean isRealNameVerified;
        /** Wallet balance (depositAccount.availableAmount). */
        public double balance;
        public boolean balanceLocked;
        /** Unpaid, Paid or Refunding. */
        public String foregiftStatus = "Unpaid";
        public double foregiftAmount;
        public boolean isFreeForegift;
        public boolean hasForegiftRecord;
        public boolean isRegisterIdentity;
        public int couponsCount;
        public Instant seasonTicketExpiry;
        public Instant createdAt = Instant.now();
        public int creditPoint = 100;
        public int distanceRode;
        public int durationRode;
    }

    public static class Session {
        public String id;
        /** 0 = anonymous. */
        public int memberId;
        public boolean expired;
        public boolean signedOut;
        public String agent;
        public Instant createdAt = Instant.now();
    }

    public static class VeriCode {
        public String signInName;
        public String businessKind;
        public String code;
        /** Handed out once the code is validated; registration and recovery accept it (or the code). */
        public String token;
        public boolean validated;
        public boolean used;
    }

    public static class Bike {
        public int id;
        public String code;
        /** 1 = QR code (remote lock), 2 = Bluetooth lock. */
        public int kind;
        public String model;
        public double latitude;
        public double longitude;
        public String lockCode;
        public String lockMac;
        /** The lock's AES key (16 characters), fixed per bike. */
        public String bikeKey;
        public String photoUrl;
        public String icon;
        public int powerBattery = 90;
        public boolean isLocked = true;
        public double unitPrice;
        public int unitInterval;
        public String billingCode;
        /** Id of the order that holds the bike, 0 when free. */
        public long orderId;
    }

    public static class Station {
        public int id;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public int capacity;
        /** Polygon, each {lat, lng}. */
        public List<double[]> points = new ArrayList<>();
    }

    public static class Area {
        public int id;
        public String name;
        public String placeId;
        public String cityName;
        public List<double[]> points = new ArrayList<>();
    }

    public static class Bill {
        public int id;
        public String status = "Paid";
        public double amount;
        public double unitPrice;
        public int unitLength;
        public String billingCode;
        public boolean usedSeasonTicket;
        public Instant startedAt;
        public Instant stoppedAt;
    }

    public static class Trip {
        public int id;
        public String status = "OnGoing";
        public Instant startedAt;
        public Instant stoppedAt;
        public int distance;
        public double lastLat;
        public double lastLng;
    }

    public static class Order {
        public long id;
        public int memberId;
        public int bikeId;
        public String bikeCode;
        public int bikeKind;
        public String bikeKey;
        public String billingCode;
        /** Pending, Confirmed, Cancelled, Completed, ExceptionCancelled. */
        public String status = "Pending";
        public boolean isLocked;
        public String comments;
        public String closedNotes;
        public Instant createdAt = Instant.now();
        public Instant startedAt;
        public Instant closedAt;
        public Instant cancelledAt;
        public double startLat;
        public double startLng;
        public double endLat;
        public double endLng;
        public boolean usedSeasonTicket;
        public boolean isValidParking;
        public int parkedInStation;
        public List<Bill> bills = new ArrayList<>();
        public List<Trip> trips = new ArrayList<>();
    }

    public static class Payment {
        public String id;
        public int memberId;
        /** Deposit, Foregift or ParkingFine. */
        public String kind;
        public double amount;
        public String vender;
        public int reason;
        /** Pending, Paid or Failed. */
        public String status = "Pending";
        public String instructionString;
        public Instant createdAt = Instant.now();
    }

    public static class SeasonTicket {
        public int id;
        public String name;
        public double price;
        /** Days. */
        public int period;
    }

    public static class TicketPurchase {
        public int id;
        public int memberId;
        public int seasonticketId;
        public double amount;
        public Instant expiry;
        public Instant createdAt = Instant.now();
    }

    public static class Message {
        public int id;
        public int memberId;
        public String title;
        public String content;
        public boolean isRead;
        public Instant createdAt = Instant.now();
    }

    /** A ride ticket (coupon) held by a member. */
    public static class Coupon {
        public int id;
        public int memberId;
        public double amount;
        public Instant expiry;
    }

    public static class Transaction {
        public int id;
        public int memberId;
        public String kind;
        public double amount;
        public double balanceAfter;
        public String notes;
        public Instant createdAt = Instant.now();
    }

    /** Anything the app reports (appeals, abnormities, faults, photos...): who sent it and what. */
    public static class Report {
        public int id;
        public int memberId;
        public String kind;
        public Map<String, Object> body;
        public Instant createdAt = Instant.now();
    }

    public static class StoredFile {
        public int id;
        public int memberId;
        public String fileName;
        public String contentType;
        public byte[] bytes;
        public String url;
    }

    public static class Ad {
        public int id;
        public String position;
        public String content;
        public String image;
        public String target;
        public int imageIndex;
        public String placeId;
    }

    // ------------------------------------------------------------------ state

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final List<VeriCode> veriCodes = new ArrayList<>();
    public final Map<Integer, Bike> bikes = new LinkedHashMap<>();
    public final List<Station> stations = new ArrayList<>();
    public final List<Area> businessScopes = new ArrayList<>();
    public final List<Area> forbiddenAreas = new ArrayList<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final List<SeasonTicket> seasonTickets = new ArrayList<>();
    public final List<TicketPurchase> ticketPurchases = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    public final List<Ad> advertisements = new ArrayList<>();
    /** Ads of the ad group "BikeAdvertGroup", by group position. */
    public final Map<String, List<Ad>> adGroups = new LinkedHashMap<>();
    /** Articles by key (Terms...): {title, content}. */
    public final Map<String, String[]> articles = new LinkedHashMap<>();
    /** Server-side string resources by culture. */
    public final Map<String, Map<String, String>> stringResources = new LinkedHashMap<>();
    public int stringResourcesVersion = 1;
    public String latestVersion = "1.8.0";
    public boolean forcedUpdate;

    // app settings the app reads
    /** While set, the settings call answers 503, as a server out of reach does. */
    public boolean appSettingsUnavailable;
    public double minTopUpAmount = 10;
    public double foregiftAmount = 99;
    public String serviceTel = "4000000000";
    public String areaCode = "86";
    public String currency = "CNY";
    public int orderCancelMaxCount = 5;
    public int orderPendingDuration = 900;
    public boolean allowFinishOrderOutofScope = false;
    public boolean isRegisterIdentity = false;
    public int freeChargeDuration = 0;
    public int seasonticketFreeDuration = 7200;
    public String seasonTicketDeductionKind = "Time";
    public int unlockCountdown = 30;
    public int bikeNearDistance = 50;
    public int shakeMin = -90;
    public int shakeMax = -20;
    public int searchMin = -100;
    public int searchMax = 0;
    public List<String> paymentVendors = new ArrayList<>();

    private int nextId = 1000;
    private long nextOrderId = 5000;

    synchronized int newId() {
        return ++nextId;
    }

    synchronized long newOrderId() {
        return ++nextOrderId;
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }

    static String randomToken() {
        return Long.toHexString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE)
                + Long.toHexString(System.nanoTime());
    }

    // ------------------------------------------------------------------ seed

    BackendState() {
        seed();
    }

    private void seed() {
        paymentVendors.add("Alipay");
        paymentVendors.add("WeChatApp");
        paymentVendors.add("PayPal");
        paymentVendors.add("Redsys");

        // Members: a rider ready to ride, and one who has not paid the foregift yet.
        Member rider = new Member();
        rider.id = 1001;
        rider.signInName = "rider@example.com";
        rider.password = "secret123";
        rider.nickName = "Rider";
        rider.balance = 20;
        rider.foregiftStatus = "Paid";
        rider.foregiftAmount = foregiftAmount;
        rider.hasForegiftRecord = true;
        rider.placeId = PLACE_ID;
        members.put(rider.id, rider);
        Member newbie = new Member();
        newbie.id = 1002;
        newbie.signInName = "newbie@example.com";
        newbie.password = "secret123";
        newbie.nickName = "Newbie";
        newbie.balance = 0;
        newbie.foregiftStatus = "Unpaid";
        members.put(newbie.id, newbie);
        Message welcome = new Message();
        welcome.id = newId();
        welcome.memberId = rider.id;
        welcome.title = "Welcome";
        welcome.content = "Welcome to the bike service.";
        messages.add(welcome);

        // Bluetooth bikes (the lock stand-in knows these locks) and QR bikes.
        addBike(1, "10000001", 2, 39.9050, 116.4080, "LK0000001", "C8:FD:19:00:00:01", "LockKey-00000001");
        addBike(2, "10000002", 2, 39.9036, 116.4066, "LK0000002", "C8:FD:19:00:00:02", "LockKey-00000002");
        addBike(3, "10000003", 2, 39.9046, 116.4062, "LK0000003", "C8:FD:19:00:00:03", "LockKey-00000003");
        addBike(4, "20000001", 1, 39.9040, 116.4088, "QR0000001", null, null);
        addBike(5, "20000002", 1, 39.9031, 116.4079, "QR0000002", null, null);

        // Stations: small squares near the centre.
        addStation(1, "Tiananmen East Station", 39.9050, 116.4090, 20);
        addStation(2, "Wangfujing South Station", 39.9030, 116.4060, 15);

        // The ride area: a square about 4 km wide around the centre.
        Area scope = new Area();
        scope.id = 1;
        scope.name = "Beijing centre";
        scope.placeId = PLACE_ID;
        scope.cityName = CITY_NAME;
        scope.points.add(new double[]{CENTER_LAT + 0.02, CENTER_LNG - 0.025});
        scope.points.add(new double[]{CENTER_LAT + 0.02, CENTER_LNG + 0.025});
        scope.points.add(new double[]{CENTER_LAT - 0.02, CENTER_LNG + 0.025});
        scope.points.add(new double[]{CENTER_LAT - 0.02, CENTER_LNG - 0.025});
        businessScopes.add(scope);

        // A forbidden area inside the ride area, north-east of the centre.
        Area forbidden = new Area();
        forbidden.id = 1;
        forbidden.name = "Palace square (no parking)";
        forbidden.placeId = PLACE_ID;
        forbidden.cityName = CITY_NAME;
        forbidden.points.add(new double[]{39.9110, 116.4140});
        forbidden.points.add(new double[]{39.9110, 116.4160});
        forbidden.points.add(new double[]{39.9090, 116.4160});
        forbidden.points.add(new double[]{39.9090, 116.4140});
        forbiddenAreas.add(forbidden);

        addTicket(1, "1-day pass", 2, 1);
        addTicket(2, "7-day pass", 10, 7);
        addTicket(3, "30-day pass", 30, 30);

        addAd("HomeTop", "Ride more, pay less", 1);
        addAd("HomeMarquee", "Park inside the ride area", 0);
        addAd("MessgeInInvitation", "Invite a friend and both get a free ride", 0);
        Ad unlockAd = new Ad();
        unlockAd.id = newId();
        unlockAd.position = "UnlockSuccessBottomSuspend";
        unlockAd.content = "Have a nice ride";
        unlockAd.image = "/img/ad_unlock.png";
        unlockAd.target = "";
        List<Ad> group = new ArrayList<>();
        group.add(unlockAd);
        adGroups.put("UnlockSuccessBottomSuspend", group);

        articles.put("Terms", new String[]{"Terms of use",
                "<h1>Terms of use</h1><p>Ride safely, park inside the ride area and lock the bike after the ride.</p>"});
        articles.put("Deposit", new String[]{"Deposit rules",
                "<h1>Deposit rules</h1><p>The deposit is refunded when the account is closed.</p>"});

        Map<String, String> en = new LinkedHashMap<>();
        en.put("BackendGreeting", "Welcome");
        stringResources.put("en", en);
        Map<String, String> zh = new LinkedHashMap<>();
        zh.put("BackendGreeting", "欢迎");
        stringResources.put("zh-Hans", zh);
    }

    private void addBike(int id, String code, int kind, double lat, double lng, String lockCode, String lockMac, String key) {
        Bike b = new Bike();
        b.id = id;
        b.code = code;
        b.kind = kind;
        b.model = kind == 2 ? "BT-2" : "QR-1";
        b.latitude = lat;
        b.longitude = lng;
        b.lockCode = lockCode;
        b.lockMac = lockMac;
        b.bikeKey = key != null ? key : "QrLockKey-" + code.substring(2);
        b.unitPrice = kind == 2 ? 1.0 : 0.5;
        b.unitInterval = 30;
        b.billingCode = kind == 2 ? "Time30B" : "Time30";
        b.photoUrl = "/img/bike_" + kind + ".png";
        b.icon = "/img/bike_icon_" + kind + ".png";
        bikes.put(id, b);
    }

    private void addStation(int id, String name, double lat, double lng, int capacity) {
        Station s = new Station();
        s.id = id;
        s.name = name;
        s.address = name + ", Dongcheng, Beijing";
        s.latitude = lat;
        s.longitude = lng;
        s.capacity = capacity;
        double d = 0.0004;
        s.points.add(new double[]{lat + d, lng - d});
        s.points.add(new double[]{lat + d, lng + d});
        s.points.add(new double[]{lat - d, lng + d});
        s.points.add(new double[]{lat - d, lng - d});
        stations.add(s);
    }

    private void addTicket(int id, String name, double price, int period) {
        SeasonTicket t = new SeasonTicket();
        t.id = id;
        t.name = name;
        t.price = price;
        t.period = period;
        seasonTickets.add(t);
    }

    private void addAd(String position, String content, int imageIndex) {
        Ad ad = new Ad();
        ad.id = newId();
        ad.position = position;
        ad.content = content;
        ad.image = "/img/ad_" + position + ".png";
        ad.target = "";
        ad.imageIndex = imageIndex;
        ad.placeId = PLACE_ID;
        advertisements.add(ad);
    }

    // ------------------------------------------------------------------ lookups

    Member memberByName(String name) {
        if (name == null) return null;
        for (Member m : members.values()) {
            if (m.signInName != null && m.signInName.equalsIgnoreCase(name.trim())) return m;
        }
        return null;
    }

    Bike bikeByCode(String code) {
        if (code == null) return null;
        for (Bike b : bikes.values()) {
            if (b.code.equalsIgnoreCase(code.trim())) return b;
        }
        return null;
    }

    Bike bikeByLockCode(String lockCode) {
        if (lockCode == null) return null;
        for (Bike b : bikes.values()) {
            if (b.lockCode != null && b.lockCode.equalsIgnoreCase(lockCode.trim())) return b;
        }
        return null;
    }

    /** The member's order that is Pending or Confirmed, or null. */
    Order activeOrder(int memberId) {
        for (Order o : orders.values()) {
            if (o.memberId == memberId && ("Pending".equals(o.status) || "Confirmed".equals(o.status))) return o;
        }
        return null;
    }

    boolean hasSeasonTicket(Member m) {
        return m.seasonTicketExpiry != null && m.seasonTicketExpiry.isAfter(Instant.now());
    }

    void addTransaction(Member m, String kind, double amount, String notes) {
        Transaction t = new Transaction();
        t.id = newId();
        t.memberId = m.id;
        t.kind = kind;
        t.amount = amount;
        t.balanceAfter = m.balance;
        t.notes = notes;
        transactions.add(t);
    }

    // ------------------------------------------------------------------ geometry

    static boolean inPolygon(List<double[]> poly, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double yi = poly.get(i)[0], xi = poly.get(i)[1];
            double yj = poly.get(j)[0], xj = poly.get(j)[1];
            if (((yi > lat) != (yj > lat)) && (lng < (xj - xi) * (lat - yi) / (yj - yi) + xi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    boolean inRideArea(double lat, double lng) {
        for (Area a : businessScopes) {
            if (inPolygon(a.points, lat, lng)) return true;
        }
        return false;
    }

    Area forbiddenAreaAt(double lat, double lng) {
        for (Area a : forbiddenAreas) {
            if (inPolygon(a.points, lat, lng)) return a;
        }
        return null;
    }

    Station stationAt(double lat, double lng) {
        for (Station s : stations) {
            if (inPolygon(s.points, lat, lng)) return s;
        }
        return null;
    }
}
