/*
 * The bike API of the backend stand-in (see BackendServer), under /bike: app settings, the member
 * (/me), orders and their billing, bikes and the lock command, stations, ride areas and forbidden
 * areas, messages, ride tickets (coupons), payments, season tickets, reports (appeals, abnormities, faults, photos),
 * tracks and string resources. The lock of a QR bike is remote, so this stand-in plays it: a
 * Pending order on a QR bike is confirmed at the next order query, and closing its lock by hand
 * completes the ride (BackendServer.closeLockByHand), pushed through pushstub.PushService.
 */
package backendstub;

import com.google.gson.reflect.TypeToken;

import pushstub.PushService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BikeApi {
    private final BackendState st;

    BikeApi(BackendState st) {
        this.st = st;
    }

    Reply handle(Call c) {
        String p = c.path.toLowerCase();
        String m = c.method;
        switch (p) {
            case "/appsettings":
                if (st.appSettingsUnavailable) return Reply.http(503, "Service unavailable");
                return Reply.ok(appSettings(c));
            case "/me":
                if ("GET".equals(m)) return getMe(c);
                if ("PUT".equals(m)) return putMe(c);
                return bindAgent(c);
            case "/me/orders":
                if ("POST".equals(m)) return postOrder(c);
                if ("PUT".equals(m)) return putOrder(c);
                return getOrders(c);
            case "/me/orders/trips":
                return track(c);
            case "/me/rentalbills":
                return rentalBills(c);
            case "/bikes":
                return getBikes(c);
            case "/bikes/command":
                return command(c);
            case "/bikestations":
                if ("POST".equals(m)) return report(c, "bikeStation", "Thanks for the suggestion");
                return stations(c);
            case "/businessscopes":
                return businessScopes(c);
            case "/forbiddenareas":
                return forbiddenAreas(c);
            case "/me/messages":
                return messages(c);
            case "/me/coupons":
                return coupons(c);
            case "/me/payments":
                return "POST".equals(m) ? postPayment(c) : getPayment(c);
            case "/me/account/transactions":
                return transactions(c);
            case "/me/account/refund":
                return refund(c);
            case "/seasontickets":
                return tickets();
            case "/seasontickets/orders":
                return buyTicket(c);
            case "/me/appeals":
                return report(c, "appeal", "Your appeal has been received");
            case "/me/abnormities":
                return report(c, "abnormity", "Reported");
            case "/me/faults":
                return report(c, "fault", "Thanks for the report");
            case "/me/rentalphotos":
                return report(c, "rentalPhoto", "Photo received");
            case "/rentalphotolikes":
                return report(c, "photoLike", "Thanks for the like");
            case "/me/feedbackrestrictions":
                return report(c, "feedbackRestriction", "Thanks for the report");
            case "/me/sharedtrip":
                return report(c, "tripShare", "Shared");
            case "/feedbackcategories":
                return feedbackCategories();
            case "/resources":
                return resources(c);
            default:
                return Reply.http(404, "No bike route " + c.path);
        }
    }

    // ------------------------------------------------------------------ JSON shapes

    private String url(Call c, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return c.baseUrl + "/h5" + path;
    }

    static List<Map<String, Object>> points(List<double[]> pts) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (double[] p : pts) out.add(Reply.obj("latitude", p[0], "longitude", p[1]));
        return out;
    }

    private Map<String, Object> bikeJson(Call c, BackendState.Bike b) {
        return Reply.obj(
                "id", b.id, "code", b.code, "kind", b.kind, "model", b.model,
                "latitude", b.latitude, "longitude", b.longitude,
                "lockCode", b.lockCode, "lockMac", b.lockMac,
                "photoUrl", url(c, b.photoUrl), "icon", url(c, b.icon),
                "powerBattery", b.powerBattery, "isLocked", b.isLocked,
                "lockStatus", b.isLocked ? "Locked" : "Open",
                "price", Reply.obj("unitPrice", b.unitPrice, "unitInterval", b.unitInterval));
    }

    private Map<String, Object> orderJson(BackendState.Order o) {
        List<Map<String, Object>> bills = new ArrayList<>();
        for (BackendState.Bill b : o.bills) {
            bills.add(Reply.obj("id", b.id, "status", b.status, "amount", b.amount, "coupon", 0, "discount", 0,
                    "seasonticket", b.usedSeasonTicket, "unitPrice", b.unitPrice, "billingCode", b.billingCode,
                    "unitLength", b.unitLength, "startedAt", Reply.iso(b.startedAt), "stoppedAt", Reply.iso(b.stoppedAt)));
        }
        List<Map<String, Object>> trips = new ArrayList<>();
        for (BackendState.Trip t : o.trips) {
            trips.add(Reply.obj("id", t.id, "status", t.status, "distance", t.distance,
                    "startedAt", Reply.iso(t.startedAt), "stoppedAt", Reply.iso(t.stoppedAt)));
        }
        Instant willComplete = "Pending".equals(o.status) ? o.createdAt.plusSeconds(st.orderPendingDuration) : null;
        double countdown = willComplete == null ? 0 : Math.max(0, Duration.between(Instant.now(), willComplete).getSeconds());
        return Reply.obj(
                "id", o.id, "status", o.status,
                "createdAt", Reply.iso(o.createdAt), "startedAt", Reply.iso(o.startedAt),
                "cancelledAt", Reply.iso(o.cancelledAt), "closedAt", Reply.iso(o.closedAt),
                "willCompleteAt", Reply.iso(willComplete),
                "trips", trips, "bills", bills, "closedNotes", o.closedNotes, "fineId", 0,
                "bikeId", o.bikeId, "billingCode", o.billingCode, "bikeKey", o.bikeKey,
                "bikeKind", o.bikeKind, "bikeCode", o.bikeCode, "parkedInStation", o.parkedInStation,
                "countdown", countdown, "isLocked", o.isLocked,
                "isUsedRentalCoupon", false, "isUsedSeasonTicket", o.usedSeasonTicket,
                "isValidParking", o.isValidParking);
    }

    private Map<String, Object> adJson(Call c, BackendState.Ad a) {
        return Reply.obj("id", a.id, "position", a.position, "content", a.content, "image", url(c, a.image),
                "target", a.target, "imageIndex", a.imageIndex, "placeId", a.placeId,
                "data", Reply.obj("imageUrl", url(c, a.image)));
    }

    List<Map<String, Object>> ads(Call c, List<BackendState.Ad> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (BackendState.Ad a : list) out.add(adJson(c, a));
        return out;
    }

    private Map<String, Object> scopeJson(BackendState.Area a) {
        return Reply.obj("id", a.id, "name", a.name, "placeId", a.placeId, "cityName", a.cityName, "points", points(a.points));
    }

    private Map<String, Object> appSettings(Call c) {
        List<Map<String, Object>> vendors = new ArrayList<>();
        for (String v : st.paymentVendors) {
            vendors.add(Reply.obj("iconUrl", url(c, "/img/pay_" + v + ".png"), "name", v, "code", v));
        }
        List<Map<String, Object>> scopes = new ArrayList<>();
        for (BackendState.Area a : st.businessScopes) scopes.add(scopeJson(a));
        List<Map<String, Object>> prices = new ArrayList<>();
        prices.add(Reply.obj("code", "Time30", "name", "QR bike", "unitPrice", 0.5, "unitInterval", 30, "bikeKind", 1));
        prices.add(Reply.obj("code", "Time30B", "name", "Bluetooth bike", "unitPrice", 1.0, "unitInterval", 30, "bikeKind", 2));
        return Reply.obj(
                "appconfig", Reply.obj("bikeNearDistance", st.bikeNearDistance, "unlockCountdown", st.unlockCountdown,
                        "bluetooth", Reply.obj("shakeMax", st.shakeMax, "shakeMin", st.shakeMin,
                                "searchMin", st.searchMin, "searchMax", st.searchMax)),
                "foregiftAmount", st.foregiftAmount,
                "parkingFineAmount", 5.0,
                "unlockCountDown", st.unlockCountdown,
                "feedbackRestrictionCreditPoint", 1,
                "paymentVendors", vendors,
                "serviceTel", st.serviceTel,
                "qq", "",
                "agentLogo", url(c, "/img/agent_logo.png"),
                "creditExchangeRate", 1.0,
                "advertisements", ads(c, st.advertisements),
                "freeChargeDuration", st.freeChargeDuration,
                "dayFreeDurationUpperLimit", 0,
                "dayCreditPointsUpperLimit", 10,
                "firstForegiftCreditAmount", 0,
                "areaCode", st.areaCode,
                "minTopUpAmount", st.minTopUpAmount,
                "businessScopes", scopes,
                "orderCancelMaxCount", st.orderCancelMaxCount,
                "orderPendingDuration", st.orderPendingDuration,
                "orderRenewInterval", 0,
                "allowFinishOrderOutofScope", st.allowFinishOrderOutofScope,
                "ActivityTel", st.serviceTel,
                "isRegisterIdentity", st.isRegisterIdentity,
                "bikeFaults", faults(),
                "seasonticketFreeDuration", st.seasonticketFreeDuration,
                "seasonTicketDeductionKind", st.seasonTicketDeductionKind,
                "parkingFilteringParameters", 0,
                "unlockDistance", 100,
                "parkingFineDiscount", 0.0,
                "beepDistance", 50,
                "prices", prices,
                "currency", st.currency);
    }

    private List<Map<String, Object>> faults() {
        List<Map<String, Object>> out = new ArrayList<>();
        String[][] f = {{"Brake", "Brake"}, {"Lock", "Lock"}, {"Tyre", "Tyre"}, {"Chain", "Chain"}, {"Other", "Other"}};
        for (int i = 0; i < f.length; i++) out.add(Reply.obj("id", i + 1, "name", f[i][0], "uiCode", f[i][1]));
        return out;
    }

    Map<String, Object> userInfo(BackendState.Member m) {
        long countDown = m.seasonTicketExpiry == null ? 0
                : Math.max(0, Duration.between(Instant.now(), m.seasonTicketExpiry).getSeconds());
        return Reply.obj(
                "id", String.valueOf(m.id),
                "nickName", m.nickName,
                "portraitUrl", m.portraitUrl,
                "credentialCode", m.signInName,
                "placeId", m.placeId,
                "seasonTicketExpiry", Reply.iso(m.seasonTicketExpiry != null ? m.seasonTicketExpiry : m.createdAt),
                "seasonTicketCountDown", countDown,
                "foregiftAccount", Reply.obj("availableAmount", "Paid".equals(m.foregiftStatus) ? m.foregiftAmount : 0.0,
                        "isLocked", false),
                "depositAccount", Reply.obj("availableAmount", m.balance, "isLocked", m.balanceLocked),
                "creditPoint", String.valueOf(m.creditPoint),
                "creditAmount", "0",
                "distanceRode", String.valueOf(m.distanceRode),
                "durationRode", String.valueOf(m.durationRode),
                "freeDuration", "0",
                "freeDurationToday", "0",
                "isFreeForegift", m.isFreeForegift,
                "foregiftStatus", m.foregiftStatus,
                "foregiftRefundStatus", m.foregiftStatus,
                "isRegisterIdentity", m.isRegisterIdentity,
                "hasForegiftRecord", m.hasForegiftRecord,
                "couponsCount", m.couponsCount,
                "parkingFineCount", 0);
    }

    // ------------------------------------------------------------------ member

    private BackendState.Member member(Call c) {
        return c.session == null ? null : st.members.get(c.session.memberId);
    }

    private static Reply signInFirst() {
        return Reply.error(4010, "Please sign in first");
    }

    private Reply getMe(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        return Reply.ok(userInfo(m));
    }

    private Reply putMe(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        String v;
        if ((v = c.p("nickName")) != null) m.nickName = v;
        if ((v = c.p("realName")) != null) m.realName = v;
        if ((v = c.p("placeId")) != null) m.placeId = v;
        if ((v = c.p("idCardNo")) != null) m.idCardNo = v;
        if ((v = c.p("photoUrl")) != null) m.photoUrl = v;
        if (c.pb("isRealNameVerified")) m.isRealNameVerified = true;
        return Reply.ok(userInfo(m));
    }

    /** POST /me: binds a member to an agent, with identity details when given; an anonymous session only notes the agent. */
    private Reply bindAgent(Call c) {
        String agent = c.p("agent");
        BackendState.Member m = member(c);
        if (m == null) {
            // A signed-out phone binds its session to the agent; identity details need a member.
            c.session.agent = agent;
            return c.p("realName", "name") == null ? Reply.okMessage("Agent bound", null) : signInFirst();
        }
        if (agent != null) m.agent = agent;
        String v;
        if ((v = c.p("invitationCode")) != null) m.invitationCode = v;
        String realName = c.p("realName", "name");
        String idCard = c.p("idCardNo", "idCard");
        String mobile = c.p("mobile");
        // Identity details count only when given: a sign-up with identity off binds with them empty.
        if (realName != null && !realName.isEmpty() && idCard != null && !idCard.isEmpty()) {
            m.realName = realName;
            m.idCardNo = idCard;
            if (mobile != null) m.mobile = mobile;
            m.isRegisterIdentity = true;
        }
        return Reply.okMessage("Agent bound", null);
    }

    // ------------------------------------------------------------------ orders

    /** Pending orders past their time are cancelled; Pending QR-bike orders are confirmed (remote lock). */
    private void advanceOrders(int memberId) {
        for (BackendState.Order o : st.orders.values()) {
            if (o.memberId != memberId || !"Pending".equals(o.status)) continue;
            if (o.createdAt.plusSeconds(st.orderPendingDuration).isBefore(Instant.now())) {
                cancel(o, "Cancelled", "Timed out");
            } else if (o.bikeKind == 1) {
                confirm(o, o.startLat, o.startLng);
            }
        }
    }

    private Reply getOrders(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        advanceOrders(m.id);
        String id = c.p("id");
        if (id == null || "0".equals(id)) id = c.p("orderId");
        List<String> statuses = c.ps("status");
        List<BackendState.Order> list = new ArrayList<>();
        for (BackendState.Order o : st.orders.values()) {
            if (o.memberId != m.id) continue;
            if (id != null && !"0".equals(id) && !id.equals(String.valueOf(o.id))) continue;
            if (!statuses.isEmpty() && !containsIgnoreCase(statuses, o.status)) continue;
            list.add(o);
        }
        list.sort(Comparator.comparing((BackendState.Order o) -> o.createdAt).reversed());
        int skip = (int) Math.max(0, c.pl("skip", 0));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = skip; i < list.size() && items.size() < 20; i++) items.add(orderJson(list.get(i)));
        return Reply.ok(Reply.obj("count", list.size(), "items", items));
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String x : list) if (x.equalsIgnoreCase(s)) return true;
        return false;
    }

    private Reply postOrder(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        advanceOrders(m.id);
        if (st.activeOrder(m.id) != null) return Reply.error(464, "You already have an order in progress");
        if (!m.isFreeForegift && !"Paid".equals(m.foregiftStatus)) return Reply.error(462, "Please pay the deposit first");
        if (m.balanceLocked) return Reply.error(492, "Your account is frozen, please call the service line");
        if (m.balance <= 0 && !st.hasSeasonTicket(m)) return Reply.error(461, "Your balance is not enough, please recharge");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int cancelled = 0;
        for (BackendState.Order o : st.orders.values()) {
            if (o.memberId == m.id && o.cancelledAt != null && "ExceptionCancelled".equals(o.status)
                    && o.cancelledAt.atZone(ZoneOffset.UTC).toLocalDate().equals(today)) cancelled++;
        }
        if (cancelled >= st.orderCancelMaxCount) return Reply.error(465, "Too many cancelled orders today");
        BackendState.Bike b = st.bikeByCode(c.p("bikeCode"));
        if (b == null) return Reply.error(4641, "No bike with this code");
        if (b.orderId != 0) return Reply.error(4641, "This bike is in use");
        BackendState.Order o = new BackendState.Order();
        o.id = st.newOrderId();
        o.memberId = m.id;
        o.bikeId = b.id;
        o.bikeCode = b.code;
        o.bikeKind = b.kind;
        o.bikeKey = b.bikeKey;
        String billing = c.p("billingCode");
        o.billingCode = billing != null ? billing : b.billingCode;
        double lat = c.pd("latitude", 0), lng = c.pd("longitude", 0);
        o.startLat = known(lat, lng) ? lat : b.latitude;
        o.startLng = known(lat, lng) ? lng : b.longitude;
        o.isLocked = true;
        st.orders.put(o.id, o);
        b.orderId = o.id;
        return Reply.ok(orderJson(o));
    }

    private static boolean known(double lat, double lng) {
        return lat != 0 || lng != 0;
    }

    private BackendState.Order memberOrder(BackendState.Member m, String id) {
        if (id == null) return null;
        try {
            BackendState.Order o = st.orders.get((long) Double.parseDouble(id));
            return o != null && o.memberId == m.id ? o : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply putOrder(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        String id = c.p("id");
        if (id == null || "0".equals(id)) id = c.p("orderId");
        BackendState.Order o = memberOrder(m, id);
        if (o == null) {
            // a cancellation may name only the bike
            BackendState.Order active = st.activeOrder(m.id);
            if (active != null && active.bikeCode.equalsIgnoreCase(String.valueOf(c.p("bikeCode")))) o = active;
        }
        if (o == null) return Reply.error(4704, "No such order");
        String status = c.p("status");
        double lat = c.pd("latitude", 0), lng = c.pd("longitude", 0);
        if ("Confirmed".equalsIgnoreCase(status)) {
            if ("Confirmed".equals(o.status)) return Reply.ok(orderJson(o));
            if (!"Pending".equals(o.status)) return Reply.error(4704, "This order can no longer be confirmed");
            o.comments = c.p("comments");
            if (String.valueOf(o.comments).matches("Bluetooth(Timeout|Broken|Other)")) {
                // the lock never opened: no ride to confirm, the bike stays free
                cancel(o, "Cancelled", o.comments);
                return Reply.error(4704, "The lock did not open, the order is cancelled");
            }
            confirm(o, known(lat, lng) ? lat : o.startLat, known(lat, lng) ? lng : o.startLng);
            return Reply.ok(orderJson(o));
        }
        if ("Cancelled".equalsIgnoreCase(status) || "ExceptionCancelled".equalsIgnoreCase(status)) {
            if ("Cancelled".equals(o.status) || "ExceptionCancelled".equals(o.status)) return Reply.ok(orderJson(o));
            if ("Completed".equals(o.status)) return Reply.error(4704, "This order is already completed");
            cancel(o, "Cancelled".equalsIgnoreCase(status) ? "Cancelled" : "ExceptionCancelled", c.p("comments"));
            return Reply.ok(orderJson(o));
        }
        if ("Completed".equalsIgnoreCase(status)) {
            if ("Completed".equals(o.status)) return Reply.ok(orderJson(o));
            if (!"Confirmed".equals(o.status)) return Reply.error(4704, "This order is not riding");
            BackendState.Bike b = st.bikes.get(o.bikeId);
            double plat = known(lat, lng) ? lat : b.latitude, plng = known(lat, lng) ? lng : b.longitude;
            Reply refused = parkingRefused(plat, plng);
            if (refused != null) return refused;
            complete(o, plat, plng);
            return Reply.ok(orderJson(o));
        }
        return Reply.error(400, "Unknown order status " + status);
    }

    /** 4701 outside the ride area, 4703 in a forbidden area, else null. */
    private Reply parkingRefused(double lat, double lng) {
        if (!st.allowFinishOrderOutofScope && !st.inRideArea(lat, lng)) {
            return Reply.error(4701, "You are outside the ride area. Please park inside it.");
        }
        BackendState.Area f = st.forbiddenAreaAt(lat, lng);
        if (f != null) return Reply.error(4703, "Parking is not allowed here (" + f.name + ")");
        return null;
    }

    private void confirm(BackendState.Order o, double lat, double lng) {
        o.status = "Confirmed";
        o.startedAt = Instant.now();
        o.isLocked = false;
        BackendState.Bike b = st.bikes.get(o.bikeId);
        b.isLocked = false;
        BackendState.Trip t = new BackendState.Trip();
        t.id = st.newId();
        t.startedAt = o.startedAt;
        t.lastLat = lat;
        t.lastLng = lng;
        o.trips.add(t);
    }

    private void cancel(BackendState.Order o, String status, String notes) {
        o.status = status;
        o.cancelledAt = Instant.now();
        o.closedNotes = notes;
        o.isLocked = true;
        BackendState.Bike b = st.bikes.get(o.bikeId);
        if (b.orderId == o.id) {
            b.orderId = 0;
            b.isLocked = true;
        }
        for (BackendState.Trip t : o.trips) {
            if (t.stoppedAt == null) {
                t.stoppedAt = o.cancelledAt;
                t.status = "Completed";
            }
        }
    }

    private void moveTrip(BackendState.Order o, double lat, double lng) {
        if (!known(lat, lng)) return;
        for (BackendState.Trip t : o.trips) {
            if (t.stoppedAt == null) {
                t.distance += (int) Math.round(BackendState.distance(t.lastLat, t.lastLng, lat, lng));
                t.lastLat = lat;
                t.lastLng = lng;
            }
        }
        BackendState.Bike b = st.bikes.get(o.bikeId);
        b.latitude = lat;
        b.longitude = lng;
    }

    /** Ends the ride at lat/lng: bills it by the bike's rule and takes the amount from the balance. */
    private void complete(BackendState.Order o, double lat, double lng) {
        moveTrip(o, lat, lng);
        Instant now = Instant.now();
        BackendState.Member m = st.members.get(o.memberId);
        BackendState.Bike b = st.bikes.get(o.bikeId);
        long seconds = Math.max(0, Duration.between(o.startedAt, now).getSeconds());
        int minutes = (int) ((seconds + 59) / 60);
        BackendState.Bill bill = new BackendState.Bill();
        bill.id = st.newId();
        bill.billingCode = o.billingCode;
        bill.unitPrice = b.unitPrice;
        bill.unitLength = minutes / b.unitInterval + 1;
        bill.startedAt = o.startedAt;
        bill.stoppedAt = now;
        if (st.hasSeasonTicket(m)) {
            bill.usedSeasonTicket = true;
            bill.amount = 0;
        } else if (st.freeChargeDuration > 0 && seconds <= st.freeChargeDuration) {
            bill.amount = 0;
        } else {
            bill.amount = round2(b.unitPrice * bill.unitLength);
        }
        o.bills.add(bill);
        o.usedSeasonTicket = bill.usedSeasonTicket;
        if (bill.amount > 0) {
            m.balance = round2(m.balance - bill.amount);
            st.addTransaction(m, "RentalBill", -bill.amount, "Order " + o.id);
        }
        int distance = 0;
        for (BackendState.Trip t : o.trips) {
            if (t.stoppedAt == null) {
                t.stoppedAt = now;
                t.status = "Completed";
            }
            distance += t.distance;
        }
        m.distanceRode += distance;
        m.durationRode += minutes;
        o.status = "Completed";
        o.closedAt = now;
        o.endLat = lat;
        o.endLng = lng;
        o.isLocked = true;
        BackendState.Station s = st.stationAt(lat, lng);
        o.parkedInStation = s == null ? 0 : s.id;
        o.isValidParking = st.inRideArea(lat, lng);
        b.isLocked = true;
        b.orderId = 0;
    }

    /** The QR bike's lock closed by hand tells the server: its ride is completed there and billed, then pushed. */
    void lockClosedByHand(BackendState.Bike b) {
        BackendState.Order o = st.orders.get(b.orderId);
        if (o == null || !"Confirmed".equals(o.status)) return;
        complete(o, b.latitude, b.longitude);
        PushService.push(String.valueOf(o.memberId), Reply.GSON.toJson(Reply.obj("type", "Order",
                "data", Reply.obj("id", String.valueOf(o.id), "orderId", String.valueOf(o.id), "status", o.status))));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private Reply track(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        BackendState.Order o = memberOrder(m, c.p("orderId", "id"));
        if (o == null) o = st.activeOrder(m.id);
        if (o == null || !"Confirmed".equals(o.status)) return Reply.error(4704, "No ride in progress");
        moveTrip(o, c.pd("latitude", 0), c.pd("longitude", 0));
        return Reply.okMessage("OK", null);
    }

    private Reply rentalBills(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        BackendState.Order o = memberOrder(m, c.p("orderId", "id"));
        List<Map<String, Object>> bills = new ArrayList<>();
        if (o != null) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> b = (List<Map<String, Object>>) orderJson(o).get("bills");
            bills.addAll(b);
        }
        return Reply.ok(Reply.obj("count", bills.size(), "items", bills));
    }

    // ------------------------------------------------------------------ bikes

    private Reply getBikes(Call c) {
        if (!"GET".equals(c.method)) return Reply.http(405, "GET only");
        List<Map<String, Object>> items = new ArrayList<>();
        String code = c.p("bikeCode", "code");
        String lockCode = c.p("lockCode");
        if (code != null || lockCode != null) {
            BackendState.Bike b = code != null ? st.bikeByCode(code) : st.bikeByLockCode(lockCode);
            if (b != null && (lockCode == null || lockCode.equalsIgnoreCase(b.lockCode))) items.add(bikeJson(c, b));
            return Reply.ok(Reply.obj("count", items.size(), "items", items));
        }
        double lat = c.pd("latitude", c.pd("lat", 0)), lng = c.pd("longitude", c.pd("lng", c.pd("lon", 0)));
        double radius = c.pd("radius", c.pd("distance", 1000));
        List<BackendState.Bike> list = new ArrayList<>();
        for (BackendState.Bike b : st.bikes.values()) {
            if (b.orderId != 0) continue;
            if (known(lat, lng) && BackendState.distance(lat, lng, b.latitude, b.longitude) > radius) continue;
            list.add(b);
        }
        if (known(lat, lng)) {
            list.sort(Comparator.comparingDouble(b -> BackendState.distance(lat, lng, b.latitude, b.longitude)));
        }
        for (BackendState.Bike b : list) items.add(bikeJson(c, b));
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    /**
     * Lock with a position and not forced = temporary parking (the order stays Confirmed, locked).
     * Lock without a position, or forced = the end of the ride (the order is completed and billed).
     * Unlock = go on riding after temporary parking.
     */
    private Reply command(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        BackendState.Bike b = null;
        long bikeId = c.pl("bikeId", 0);
        if (bikeId != 0) b = st.bikes.get((int) bikeId);
        if (b == null) b = st.bikeByCode(c.p("bikeCode"));
        if (b == null) return Reply.error(4641, "No bike with this code");
        BackendState.Order o = st.orders.get(b.orderId);
        if (o == null || o.memberId != m.id || !"Confirmed".equals(o.status)) {
            return Reply.error(4704, "You have no ride in progress on this bike");
        }
        String code = String.valueOf(c.p("code", "commandCode", "command"));
        boolean forced = c.pb("isForced");
        double lat = c.pd("latitude", 0), lng = c.pd("longitude", 0);
        if ("Lock".equalsIgnoreCase(code)) {
            if (known(lat, lng) && !forced) {
                Reply refused = parkingRefused(lat, lng);
                if (refused != null) return refused;
                moveTrip(o, lat, lng);
                o.isLocked = true;
                b.isLocked = true;
                return Reply.okMessage("Locked", orderJson(o));
            }
            double plat = known(lat, lng) ? lat : b.latitude, plng = known(lat, lng) ? lng : b.longitude;
            if (!forced) {
                Reply refused = parkingRefused(plat, plng);
                if (refused != null) return refused;
            }
            complete(o, plat, plng);
            return Reply.okMessage("Locked", orderJson(o));
        }
        if ("Unlock".equalsIgnoreCase(code)) {
            moveTrip(o, lat, lng);
            o.isLocked = false;
            b.isLocked = false;
            return Reply.okMessage("Unlocked", orderJson(o));
        }
        return Reply.okMessage("Done", orderJson(o));
    }

    private Reply stations(Call c) {
        double lat = c.pd("latitude", 0), lng = c.pd("longitude", 0);
        double radius = c.pd("radius", 2000);
        List<BackendState.Station> list = new ArrayList<>();
        for (BackendState.Station s : st.stations) {
            if (known(lat, lng) && BackendState.distance(lat, lng, s.latitude, s.longitude) > radius) continue;
            list.add(s);
        }
        if (known(lat, lng)) {
            list.sort(Comparator.comparingDouble(s -> BackendState.distance(lat, lng, s.latitude, s.longitude)));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.Station s : list) {
            int count = 0;
            for (BackendState.Bike b : st.bikes.values()) {
                if (b.orderId == 0 && BackendState.inPolygon(s.points, b.latitude, b.longitude)) count++;
            }
            items.add(Reply.obj("id", s.id, "name", s.name, "address", s.address,
                    "latitude", s.latitude, "longitude", s.longitude, "capacity", s.capacity,
                    "bikeCount", count, "points", points(s.points)));
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    private Reply businessScopes(Call c) {
        String city = c.p("city", "placeId");
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.Area a : st.businessScopes) {
            if (city == null || city.equalsIgnoreCase(a.cityName) || city.equals(a.placeId)) items.add(scopeJson(a));
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    /** The forbidden areas that contain the given point (all of them when no point is given). */
    private Reply forbiddenAreas(Call c) {
        double lat = c.pd("latitude", 0), lng = c.pd("longitude", 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.Area a : st.forbiddenAreas) {
            if (!known(lat, lng) || BackendState.inPolygon(a.points, lat, lng)) items.add(scopeJson(a));
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    // ------------------------------------------------------------------ messages

    private Reply messages(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        if ("PUT".equals(c.method)) {
            String id = c.p("id");
            for (BackendState.Message msg : st.messages) {
                if (msg.memberId == m.id && (id == null || id.equals(String.valueOf(msg.id)))) msg.isRead = true;
            }
            return Reply.okMessage("OK", null);
        }
        String isRead = c.p("IsRead");
        int skip = (int) Math.max(0, c.pl("Skip", 0));
        List<BackendState.Message> list = new ArrayList<>();
        for (BackendState.Message msg : st.messages) {
            if (msg.memberId != m.id) continue;
            if ("0".equals(isRead) || "false".equalsIgnoreCase(isRead)) {
                if (msg.isRead) continue;
            } else if ("1".equals(isRead) || "true".equalsIgnoreCase(isRead)) {
                if (!msg.isRead) continue;
            }
            list.add(msg);
        }
        list.sort(Comparator.comparing((BackendState.Message msg) -> msg.createdAt).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = skip; i < list.size() && items.size() < 20; i++) {
            BackendState.Message msg = list.get(i);
            items.add(Reply.obj("id", String.valueOf(msg.id), "title", msg.title, "content", msg.content,
                    "isRead", msg.isRead, "createdAt", Reply.iso(msg.createdAt)));
        }
        return Reply.ok(Reply.obj("count", list.size(), "items", items));
    }

    /** The member's ride tickets, 20 a page from skip. */
    private Reply coupons(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        List<BackendState.Coupon> list = new ArrayList<>();
        for (BackendState.Coupon t : st.coupons) if (t.memberId == m.id) list.add(t);
        int skip = (int) Math.max(0, c.pl("skip", 0));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = skip; i < list.size() && items.size() < 20; i++) {
            BackendState.Coupon t = list.get(i);
            items.add(Reply.obj("id", t.id, "amount", t.amount, "expiry", Reply.iso(t.expiry)));
        }
        return Reply.ok(Reply.obj("count", list.size(), "items", items));
    }

    // ------------------------------------------------------------------ payments

    private Reply postPayment(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        String kind = c.p("kind");
        double amount = c.pd("amount", 0);
        String vender = c.p("vender", "vendor");
        if (kind == null) kind = "Deposit";
        if (vender == null || !st.paymentVendors.contains(vender)) return Reply.error(400, "Unknown payment vendor");
        if ("Foregift".equals(kind) && amount <= 0) amount = st.foregiftAmount;
        if (amount <= 0) return Reply.error(400, "The amount must be above zero");
        BackendState.Payment p = new BackendState.Payment();
        p.id = String.valueOf(st.newId());
        p.memberId = m.id;
        p.kind = kind;
        p.amount = round2(amount);
        p.vender = vender;
        p.reason = (int) c.pl("reason", 0);
        String amountText = String.format(Locale.ROOT, "%.2f", p.amount);
        if ("Redsys".equals(vender)) {
            // The merchant parameters here carry only the order and an amount with a decimal
            // point, and the signature below is a hex Java hashCode of the id plus the amount
            // text. A real Redsys form under HMAC_SHA256_V1 signs with HMAC-SHA256 and gives the
            // amount in the currency's smallest unit, without a point. It also sends the merchant
            // code, terminal, currency and transaction type.
            String params = Base64.getEncoder().encodeToString(Reply.GSON.toJson(Reply.obj(
                    "Ds_Merchant_Order", p.id, "Ds_Merchant_Amount", amountText)).getBytes(StandardCharsets.UTF_8));
            String form = "Ds_SignatureVersion=HMAC_SHA256_V1&Ds_MerchantParameters=" + params
                    + "&Ds_Signature=" + Integer.toHexString((p.id + amountText).hashCode());
            p.instructionString = Reply.GSON.toJson(Reply.obj(
                    "url", c.baseUrl + "/h5/redsys.html?paymentId=" + p.id + "&kind=" + kind,
                    "formdata", form));
        } else {
            p.instructionString = "app_id=bike-stand-in&vendor=" + vender + "&payment_id=" + p.id
                    + "&total_amount=" + amountText + "&subject=" + kind;
        }
        st.payments.put(p.id, p);
        return Reply.ok(Reply.obj("instructionString", p.instructionString, "depositId", p.id));
    }

    private Map<String, Object> paymentJson(BackendState.Payment p) {
        return Reply.obj("id", p.id, "kind", p.kind, "amount", p.amount, "vender", p.vender,
                "status", p.status, "createdAt", Reply.iso(p.createdAt));
    }

    private Reply getPayment(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        String id = c.p("id");
        if (id != null) {
            BackendState.Payment p = st.payments.get(id);
            if (p == null || p.memberId != m.id) return Reply.error(404, "No such payment");
            return Reply.okMessage("Pending".equals(p.status) ? "The payment has not arrived yet" : "OK", paymentJson(p));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.Payment p : st.payments.values()) if (p.memberId == m.id) items.add(paymentJson(p));
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    /** The member's account transactions, newest first, 20 from skip. */
    private Reply transactions(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        int skip = (int) Math.max(0, c.pl("skip", 0));
        List<Map<String, Object>> all = new ArrayList<>();
        for (BackendState.Transaction t : st.transactions) {
            if (t.memberId == m.id) all.add(0, Reply.obj("id", t.id, "amount", t.amount, "kind", t.kind,
                    "balanceAfter", t.balanceAfter, "notes", t.notes, "createdAt", Reply.iso(t.createdAt)));
        }
        List<Map<String, Object>> items = new ArrayList<>(all.subList(Math.min(skip, all.size()), Math.min(skip + 20, all.size())));
        return Reply.ok(Reply.obj("count", all.size(), "items", items));
    }

    /** A refund of the paid foregift: the foregift waits as Refunding until the service pays it back. */
    private Reply refund(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        if (!"Paid".equals(m.foregiftStatus)) return Reply.error(4704, "There is no deposit to refund");
        if (st.activeOrder(m.id) != null) return Reply.error(464, "Please finish the ride first");
        m.foregiftStatus = "Refunding";
        st.addTransaction(m, "ForegiftRefund", -m.foregiftAmount, "Refund requested");
        return Reply.okMessage("Your deposit refund has been requested", null);
    }

    // ------------------------------------------------------------------ season tickets

    private Reply tickets() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.SeasonTicket t : st.seasonTickets) {
            items.add(Reply.obj("id", t.id, "name", t.name, "price", t.price, "period", t.period));
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    private Reply buyTicket(Call c) {
        if (c.session == null) return Reply.http(401, "Session required");
        BackendState.Member m = member(c);
        if (m == null) return signInFirst();
        long id = c.pl("seasonticketId", 0);
        BackendState.SeasonTicket t = null;
        for (BackendState.SeasonTicket x : st.seasonTickets) if (x.id == id) t = x;
        if (t == null) return Reply.error(483, "This offer has changed, please choose again");
        if (m.balance < t.price) return Reply.error(461, "Your balance is not enough, please recharge");
        m.balance = round2(m.balance - t.price);
        st.addTransaction(m, "SeasonTicket", -t.price, t.name);
        Instant from = st.hasSeasonTicket(m) ? m.seasonTicketExpiry : Instant.now();
        m.seasonTicketExpiry = from.plus(t.period, ChronoUnit.DAYS);
        BackendState.TicketPurchase tp = new BackendState.TicketPurchase();
        tp.id = st.newId();
        tp.memberId = m.id;
        tp.seasonticketId = t.id;
        tp.amount = t.price;
        tp.expiry = m.seasonTicketExpiry;
        st.ticketPurchases.add(tp);
        return Reply.ok(Reply.obj("id", tp.id, "seasonticketId", t.id, "amount", t.price, "expiry", Reply.iso(tp.expiry)));
    }

    // ------------------------------------------------------------------ reports and resources

    /** Keeps what the app reports (the body, or the query when there is no body). */
    Reply report(Call c, String kind, String message) {
        BackendState.Report r = new BackendState.Report();
        r.id = st.newId();
        BackendState.Member m = member(c);
        r.memberId = m == null ? 0 : m.id;
        r.kind = kind;
        if (c.body.size() > 0) {
            r.body = Reply.GSON.fromJson(c.body, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
        } else {
            r.body = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : c.query.entrySet()) {
                if (!e.getKey().equals("sessionid")) r.body.put(e.getKey(), e.getValue().get(0));
            }
        }
        st.reports.add(r);
        return Reply.okMessage(message, Reply.obj("id", r.id));
    }

    private Reply feedbackCategories() {
        List<Map<String, Object>> f = faults();
        return Reply.ok(Reply.obj("count", f.size(), "items", f));
    }

    /** Server string resources for a culture; contents are left empty when the caller has this version. */
    private Reply resources(Call c) {
        String culture = c.p("culture");
        long version = c.pl("version", 0);
        Map<String, String> contents = null;
        if (culture != null) {
            contents = st.stringResources.get(culture);
            if (contents == null) {
                String lang = culture.split("-")[0];
                for (Map.Entry<String, Map<String, String>> e : st.stringResources.entrySet()) {
                    if (e.getKey().split("-")[0].equalsIgnoreCase(lang)) contents = e.getValue();
                }
            }
        }
        if (contents == null) contents = st.stringResources.get("en");
        Map<String, String> out = version == st.stringResourcesVersion ? new LinkedHashMap<String, String>()
                : new LinkedHashMap<>(contents);
        return Reply.ok(Reply.obj("version", st.stringResourcesVersion, "culture", culture, "contents", out));
    }
}
