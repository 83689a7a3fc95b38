package com.renladex.bike.testutil;

import backendstub.BackendServer;
import backendstub.BackendState;
import bikelockstub.BikeLockStubClient;

import com.renladex.bike.MainApplication;

import java.time.Duration;
import java.time.Instant;

/** A ride the rider already has on the backend stand-in, as its unlock would leave it. */
public final class Rides {

    private Rides() {
    }

    /** The seed state, the lock stand-in as the phone's Bluetooth, permissions granted, the rider signed in. */
    public static BikeLockStubClient riderWithSeedLocks() {
        BackendServer.startOnce().reset();
        BikeLockStubClient locks = BikeLockStubClient.withSeedLocks();
        MainApplication.bleClient = locks;
        Device.grantPermissions();
        Session.signIn(Session.RIDER);
        return locks;
    }

    /** A Confirmed order of Session.RIDER on the bike, its lock open, started the given minutes ago. */
    public static BackendState.Order riding(String bikeCode, int minutesAgo) {
        BackendServer server = BackendServer.startOnce();
        int memberId = server.member(Session.RIDER).id;
        return server.withState(s -> {
            BackendState.Bike bike = server.bike(bikeCode);
            BackendState.Order order = new BackendState.Order();
            order.id = 8000 + bike.id;
            order.memberId = memberId;
            order.bikeId = bike.id;
            order.bikeCode = bike.code;
            order.bikeKind = bike.kind;
            order.bikeKey = bike.bikeKey;
            order.billingCode = bike.billingCode;
            order.status = "Confirmed";
            order.startedAt = Instant.now().minus(Duration.ofMinutes(minutesAgo));
            order.startLat = bike.latitude;
            order.startLng = bike.longitude;
            BackendState.Trip trip = new BackendState.Trip();
            trip.startedAt = order.startedAt;
            trip.lastLat = bike.latitude;
            trip.lastLng = bike.longitude;
            order.trips.add(trip);
            bike.orderId = order.id;
            bike.isLocked = false;
            s.orders.put(order.id, order);
            return order;
        });
    }

    /**
     * Completed orders 7001... of Session.RIDER, the i-th on bike 1000000i, i days ago less three, with a bill of
     * 1.5 i and a ten-minute trip 90i of 100i m.
     */
    public static void completedOrders(int count) {
        BackendServer server = BackendServer.startOnce();
        int memberId = server.member(Session.RIDER).id;
        server.withState(s -> {
            for (int i = 1; i <= count; i++) {
                BackendState.Order order = new BackendState.Order();
                order.id = 7000 + i;
                order.memberId = memberId;
                order.bikeCode = "1000000" + i;
                order.status = "Completed";
                order.createdAt = Instant.now().minus(Duration.ofDays(3 - i));
                order.startedAt = order.createdAt;
                BackendState.Bill bill = new BackendState.Bill();
                bill.amount = 1.5 * i;
                order.bills.add(bill);
                BackendState.Trip trip = new BackendState.Trip();
                trip.id = 900 + i;
                trip.distance = 1000 + i;
                trip.status = "Completed";
                trip.startedAt = order.createdAt;
                trip.stoppedAt = order.createdAt.plusSeconds(600);
                order.trips.add(trip);
                s.orders.put(order.id, order);
            }
            return null;
        });
    }

    /** The stand-in's record of the order now. */
    public static BackendState.Order order(long id) {
        return BackendServer.startOnce().withState(s -> s.orders.get(id));
    }
}
