/*
 * Holds, as a process-wide singleton, the rider's current order and bike, plus per-bike caches of
 * temporary-parking flags and prices keyed by bike code. modifyOrder, requestOrderAndBike and the
 * private request helpers call ApiClient and, inside flatMap, write the results back into curOrder
 * and curBike. applyOrderAndBike posts an OrderStateEvent on the SDK bus, then drops the order and
 * bike once the order is Completed or Cancelled. The pricing methods prefer the current order's
 * bill for a billing code. Without one, they fall back to the cached bike price and the user's
 * season-ticket countdown.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.enums.LockStatus;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BikeManager {
    private final String ONCETIMECODE = "Time30";
    private final String ONCETIMECODEB = "Time30B";
    private static BikeManager mBikeManager;
    private List<BikeStatusChanagedListener> listeners = new ArrayList<>();
    private Order.Item curOrder;
    private Bike curBike;
    private RentalBillingRules.Item curRentalBillingRules;
    private List<RentalBillingRules.Item> rentalBillingRules;
    private BluetoothLock curBluetoothLock;

    //当前临时停车的车辆
    private ConcurrentHashMap<String, Boolean> mapTempParking = new ConcurrentHashMap<>();
    //车辆价格
    private ConcurrentHashMap<String, Bike.Price> mapBikePrice = new ConcurrentHashMap<>();

    private BikeManager() {
        listeners.clear();
    }

    /**
     * Created lazily on the first call, without locking. onDestory later resets the order and bike
     * but leaves both maps filled.
     */
    public static BikeManager getInstance() {
        if (mBikeManager == null) {
            mBikeManager = new BikeManager();
        }
        return mBikeManager;
    }

    /**
     * With null arguments, updateBikeTempParking returns early, so refresh(null, null) forgets the
     * order and bike but keeps every cached parking flag and price.
     */
    public void refresh(Order.Item curOrder, Bike curBike) {
        this.curOrder = curOrder;
        this.curBike = curBike;
        updateBikeTempParking(this.curOrder,this.curBike);
    }

    @Deprecated
    public void setCurRentalBillingRule(RentalBillingRules.Item rule) {
        curRentalBillingRules = rule;
    }

    @Deprecated
    public void setRentalBillingRules(List<RentalBillingRules.Item> rentalBillingRules) {
        this.rentalBillingRules = rentalBillingRules;
    }

    @Deprecated
    public RentalBillingRules.Item getCurRentalBillingRules() {
        return curRentalBillingRules;
    }

    @Deprecated
    public RentalBillingRules.Item getCurRentalBillingRules(Bike bike) {
        return curRentalBillingRules;
    }

    @Deprecated
    public boolean orderIsSingleBike() {
        return orderIsSingleBike(curOrder);
    }

    @Deprecated
    public static boolean orderIsSingleBike(@NonNull Order.Item order) {
        return billingCodeIsSingleBike(order.getBillingCode());
    }

    @Deprecated
    public static boolean billingCodeIsSingleBike(@NonNull String billingCode) {
        return billingCode.equals("Time30") || billingCode.equals("Time30B");
    }

    /**
     * With no current order, this returns isSelectedSingleBike(), which is always true.
     */
    @Deprecated
    public boolean isSingleBike() {
        if (curOrder == null) {
            return isSelectedSingleBike();
        }
        return orderIsSingleBike();
    }

    /**
     * A null code returns false here, whereas the static billingCodeIsSingleBike dereferences its
     * argument.
     */
    public boolean isSingleBike(String billingCode) {
        return "Time30".equals(billingCode) || "Time30B".equals(billingCode);
    }

    public Order.Item getCurOrder() {
        return curOrder;
    }

    public Bike getCurBike() {
        return curBike;
    }

    public void setCurBluetoothLock(BluetoothLock curBluetoothLock) {
        this.curBluetoothLock = curBluetoothLock;
    }

    public Observable<PutAndPostOrderResponse> modifyOrder(com.renladex.bike.model.request.Order reqOrder) {
        // A request whose status is Pending is posted as a new order, and any other status is sent
        // as a modification. Either reply is applied together with the bike already held, so
        // listeners receive the current bike alongside the new order.
        boolean bCreateOrder = reqOrder.status == OrderStatus.Pending;
        Observable<PutAndPostOrderResponse> orderObservable = bCreateOrder ?
                ApiClient.requestPostOrder(this, reqOrder) :
                ApiClient.requestModifyOrder(this, reqOrder);
        return orderObservable.flatMap(new Func1<PutAndPostOrderResponse, Observable<PutAndPostOrderResponse>>() {
            @Override
            public Observable<PutAndPostOrderResponse> call(PutAndPostOrderResponse putAndPostOrderResponse) {
                applyOrderAndBike(putAndPostOrderResponse.data, curBike);
                return Observable.just(putAndPostOrderResponse);
            }
        });
    }

    /**
     * Overwrites curOrder with the first returned item, which may be null, without posting any
     * event. Trips and bills are requested because getBill and the pricing methods search the
     * order's bills.
     */
    private Observable<GetOrderResponse> requestCurOrder(String orderId) {
        com.renladex.bike.model.request.Order reqOrder = new com.renladex.bike.model.request.Order();
        reqOrder.id = String.valueOf(orderId);
        reqOrder.includes = new OrderInclude[]{OrderInclude.trips, OrderInclude.bills};
        return ApiClient.requestGetOrder(this, reqOrder)
                .flatMap(new Func1<GetOrderResponse, Observable<GetOrderResponse>>() {
                    @Override
                    public Observable<GetOrderResponse> call(GetOrderResponse getOrderResponse) {
                        curOrder = ListUtil.getFirst(getOrderResponse.data.items);
                        return Observable.just(getOrderResponse);
                    }
                });
    }

    /**
     * If the response is null, curBike keeps its earlier value, and that bike's price is cached
     * again under its code.
     */
    private Observable<GetBikesResponse> requestCurBike(String bikeCode) {
        com.renladex.bike.model.request.Bike reqBike = new com.renladex.bike.model.request.Bike();
        reqBike.bikeCode = bikeCode;
        return ApiClient.requestGetBikes(this, reqBike).flatMap(new Func1<GetBikesResponse, Observable<GetBikesResponse>>() {
            @Override
            public Observable<GetBikesResponse> call(GetBikesResponse getBikesResponse) {
                if (getBikesResponse != null) {
                    curBike = ListUtil.getFirst(getBikesResponse.getData().items);
                }
                if (curBike != null) {
                    setBikePrice(curBike.code, curBike.price);
                }
                return Observable.just(getBikesResponse);
            }
        });
    }

    /**
     * The order is fetched first; an empty item list ends the stream with no value. Otherwise the
     * order is zipped with a bike lookup by its bikeCode. The order's isLocked value is copied
     * onto the bike, so a locked order yields LockStatus.Locked, and the pair is then applied.
     * retry(3) resubscribes up to three more times on error, repeating both requests.
     */
    public Observable<Pair<Bike, Order.Item>> requestOrderAndBike(String orderId) {
        return requestCurOrder(orderId).flatMap(new Func1<GetOrderResponse, Observable<Pair<Bike, Order.Item>>>() {
            @Override
            public Observable<Pair<Bike, Order.Item>> call(GetOrderResponse getOrderResponse) {
                Order.Item order = ListUtil.getFirst(getOrderResponse.data.items);
                if (order == null) {
                    return Observable.empty();
                }
                return Observable.zip(Observable.just(order), requestCurBike(String.valueOf(order.bikeCode)), new Func2<Order.Item, GetBikesResponse, Pair<Bike, Order.Item>>() {
                    @Override
                    public Pair<Bike, Order.Item> call(final Order.Item order, GetBikesResponse getBikesResponse) {
                        Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                        bike.isLocked = order.isLocked;
                        bike.lockStatus = order.isLocked ? LockStatus.Locked : LockStatus.Open;
                        applyOrderAndBike(order, bike);
                        return new Pair<>(bike, order);
                    }
                });
            }
        }).retry(3);
    }

    /**
     * Temp parking is updated and the event is posted before any clearing. Listeners therefore see
     * a Completed or Cancelled order once, and getCurOrder returns null afterwards.
     */
    private void applyOrderAndBike(Order.Item order, Bike bike) {
        curOrder = order;
        curBike = bike;
        updateBikeTempParking(curOrder,curBike);
        OrderStateEvent orderStateEvent = new OrderStateEvent();
        orderStateEvent.bike = curBike;
        orderStateEvent.order = curOrder;
        SDKEventBus.getDefault().post(orderStateEvent);
        if (curOrder != null && (curOrder.status == OrderStatus.Completed || curOrder.status == OrderStatus.Cancelled)) {
            curBike = null;
            curOrder = null;
        }
    }

    /**
     * 收到服务端推送的订单完成
     */
    public boolean hasCurOrderComplete(long id) {
        if (curOrder != null) {
            if (curOrder.id != id) {
                refresh(null, null);
                return true;
            }
        }
        return false;
    }

    public boolean hasUseSeasonTicks(String code) {
        Order.Bill bill = getBill(code);
        //服务器没有返回账单使用季票的信息,取本地记录
        if (bill == null) {
            return isSeasonTickUser();
        }else {
            return bill.usedSeasonTicket;
        }
    }

    public double getCurOrderUnitPrice(String code) {
        Order.Bill bill = getBill(code);
        //服务器没有返回账单价格,取本地记录
        if (bill == null) {
            return (curBike != null) && (curBike.price != null) ? curBike.price.unitPrice : 0;
        }else {
            return bill.unitPrice;
        }
    }

    /**
     * Returns the first bill whose billingCode equals code, or whose billingCode is null, since a
     * null code matches any request. For bills [null, "Time30"] and code "Time30", the null-coded
     * bill is returned. The result is null when there is no order, or when the order has no bills.
     */
    public Order.Bill getBill(String code){
        if (curOrder == null){
            return null;
        }
        if (curOrder.bills == null || curOrder.bills.size()== 0) {
            return null;
        }
        for (Order.Bill bill:curOrder.bills){
            if (bill.billingCode != null  && !bill.billingCode.equals(code)){
                continue;
            }
            return bill;
        }
        return null;
    }

    /**
     * Charges for each started interval plus one, using integer division. With unitInterval 30, a
     * duration of 45 gives 45/30+1 = 2 units, and a duration of 60 gives 3. Without a bill, the
     * unit price comes from curBike.price. With a bill, the price comes from the bill and the
     * interval from the cached price for curBike.code. A missing interval yields 0.
     */
    public double calculateOrderPrice(int duration, String billingCode) {
        Order.Bill bill = getBill(billingCode);
        if (bill == null){
            if (isSeasonTickUser()) {
                return 0;
            }
            return (curBike != null) && (curBike.price != null) && curBike.price.unitInterval > 0 ? curBike.price.unitPrice * (duration / curBike.price.unitInterval + 1) : 0;
        }
        //使用季票价格为0
        if (bill.usedSeasonTicket) {
            return 0;
        }
        int unitInterval = curBike == null ? 0 : getBikeUnitInterval(curBike.code);
        return unitInterval > 0 ? bill.unitPrice * ((duration / unitInterval) + 1) : 0;
    }

    /**
     * The ticket counts as active while countdown minus difWithServerTime stays positive: 100
     * minus 30 leaves 70, so the result is true. A missing UserInfo gives false.
     */
    public boolean isSeasonTickUser() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        if (userInfo == null){
            return false;
        }
        return (userInfo.seasonTicketCountDown - userInfo.difWithServerTime) > 0;
    }

   public boolean isSeasonTickUser(DateTime now) {
       UserInfo userInfo = MainApplication.getApplication().getUserInfo();
       if (userInfo == null){
            return false;
        }
        return (userInfo.seasonTicketCountDown - userInfo.difWithServerTime) > 0;
    }

    public void onDestory() {
        refresh(null, null);
    }

    public interface BikeStatusChanagedListener extends BikeListener {
        public void bikeChanged(Bike curBike);

        public void complete();

        public void orderChanaged(Order.Item curOrder);

    }

    //可继承
    public interface BikeListener {
    }

    /**
     * 是否有当前车辆但没有订单
     */
    @Deprecated
    public boolean bikeWithoutOrder() {
        Bike bike = getCurBike();
        Order.Item order = getCurOrder();
        return (bike != null) && (order == null);
    }


    /**
     * 当前车辆是否处于临时停车状态
     */
    public boolean isBikeTempParking(String bikeCode) {
        if (TextUtils.isEmpty(bikeCode)){
            return false;
        }
        Boolean temp = mapTempParking.get(bikeCode);
        if (temp == null){
            return false;
        }
        return temp;
    }

    /**
     * Stores false instead of removing the entry, so the code stays in the map until
     * clearTempParking is called.
     */
    public void setBikeTempParking(String bikeCode,boolean isTempParking) {
        if (TextUtils.isEmpty(bikeCode)){
            return;
        }
        if (isTempParking){
            mapTempParking.put(bikeCode,true);
        }else {
            mapTempParking.put(bikeCode,false);
        }
    }


    public void clearTempParking() {
        mapTempParking.clear();
    }

    /**
     * The flag changes only when the order's bikeCode matches bike.code and the order is
     * Confirmed: a locked bike sets it true, and an unlocked one sets it false. Any other status
     * leaves the earlier flag in place.
     */
    private void updateBikeTempParking(Order.Item order,Bike bike) {
        if ( order == null || bike == null){
            return;
        }
        if (TextUtils.isEmpty(bike.code)){
            return;
        }
        String bikeCode = order.bikeCode;
        if (bike.code.equals(bikeCode) && order.status == OrderStatus.Confirmed  && bike.isLocked ){
            setBikeTempParking(bikeCode,true);
        }else if(bike.code.equals(bikeCode) && order.status == OrderStatus.Confirmed  && !bike.isLocked){
            setBikeTempParking(bikeCode,false);
        }

    }


    /**
     * 车辆价格的获取及设置
     */
    public void setBikePrice(String code, Bike.Price price){
        if (TextUtils.isEmpty(code)){
            return;
        }
        mapBikePrice.put(code,price);
    }

    public Bike.Price getBikePrice(String code){
        if (TextUtils.isEmpty(code)){
            return null;
        }
        return mapBikePrice.get(code);
    }

    public double getBikeUnitPrice(String code){
        Bike.Price bikePrice = getBikePrice(code);
        if (bikePrice == null){
            return 0;
        }
        return bikePrice.unitPrice;
    }

    /**
     * Returns 0 when no price is cached, and calculateOrderPrice turns a 0 interval into a price
     * of 0.
     */
    public int getBikeUnitInterval(String code){
        Bike.Price bikePrice = getBikePrice(code);
        if (bikePrice == null){
            return 0;
        }
        return bikePrice.unitInterval;
    }

    @Deprecated
    private boolean isSelectedSingleBike() {
        return true;
    }

    @Deprecated
    public boolean isCurRentalBillingRulesCodeLegal() {
        return true;
    }

}
