/*
 * Paged order list from the server: a count plus items, each holding its trips and bills. Items
 * total their bills and trip distances on demand, fill in a billing code chosen from the bike kind
 * when none was sent, and compare by id and status. Items, bills, trips and their status enums are
 * Serializable, so an item can be stored or passed along with its nested lists.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.renum.OrderStatus;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 订单列表
 */
public class Order extends ResponseModel {

  public int count;
  public List<Item> items;

  public static class Item implements Serializable {
    public long id;
    public OrderStatus status;
    @SerializedName(value = "closedAt")
    public DateTime completedAt;
    public DateTime createdAt;
    public DateTime startedAt;
    public DateTime cancelledAt;
    public DateTime willCompleteAt;
    public List<Trip> trips;
    public List<Bill> bills;
    public String closedNotes;
    public long fineId;
    public int bikeId;
    public String billingCode;
    public String bikeKey;
    public int bikeKind;
    public String bikeCode;
    public int parkedInStation;
    public double countdown;
    public boolean isLocked;
    public boolean isUsedRentalCoupon;
    public boolean isUsedSeasonTicket;
    public boolean isValidParking;

    /**
     * Sums amount minus discount over all bills and leaves the coupon field out; no bill list
     * gives 0. For example, bills of 3.0 with discount 1.0 and 2.0 with discount 0 give 4.0.
     */
    public double getActualAmount() {
      if (bills == null) return 0;
      double sum = 0;
      for (Bill bill : bills) {
        sum += bill.amount - bill.discount;
      }
      return sum;
    }

    /**
     * Gross total before discounts; the same two bills give 5.0.
     */
    public double getAmount() {
      if (bills == null) return 0;
      double sum = 0;
      for (Bill bill : bills) {
        sum += bill.amount;
      }
      return sum;
    }

    /**
     * Adds up the trip distances as an int; a null trip list counts as 0.
     */
    public int getDistance() {
      if (trips == null) return 0;
      int sum = 0;
      for (Trip trip : trips) {
        sum += trip.distance;
      }
      return sum;
    }

    /**
     * Lazily fills in and stores a default when the server sent none: bike kind 2 gets the B
     * variant and any other kind gets the plain one. Later calls return the stored value, even if
     * bikeKind changes.
     */
    public String getBillingCode() {
      if (billingCode == null) {
        billingCode = bikeKind == 2 ? "Time30B" : "Time30";
      }
      return billingCode;
    }

    /**
     * Equal only when both id and status match, so the same order in a new status compares
     * unequal. Non-Item objects fall back to identity. hashCode follows the same two fields.
     */
    @Override
    public boolean equals(Object o) {
      if (o instanceof Item) {
        Item item = (Item) o;
        return item.id == this.id && item.status == this.status;
      } else {
        return super.equals(o);
      }
    }

    @Override
    public int hashCode() {
      // Folds the 64-bit id the same way Long.hashCode does and then mixes in the status, so equal
      // items always hash alike.
      return 31 * (int) (id ^ (id >>> 32)) + (status == null ? 0 : status.hashCode());
    }

    @Override
    public String toString() {
      return "Item{" +
          "id=" + id +
          ", bikeId=" + bikeId +
          ", bikeCode='" + bikeCode + '\'' +
          ", billingCode='" + billingCode + '\'' +
          ", status=" + status +
          '}';
    }
  }

  public static class Bill implements Serializable{

    public BillStatus status;

    public double amount;
    public double coupon;
    public double discount;
    /**
     * The JSON key seasonticket maps onto this flag.
     */
    @SerializedName(value = "seasonticket")
    public boolean usedSeasonTicket;
    public int id;
    public double unitPrice;
    public String billingCode;
    public int unitLength;

    public DateTime stoppedAt;
    public DateTime startedAt;
  }

  public static class Trip implements Serializable{
    public TipStatus status;
    public DateTime stoppedAt;
    public DateTime startedAt;
    public int id;
    public int distance;
  }

  public static enum BillStatus implements Serializable {
    UnPaid,
    Paid,
    Refunding,
    Refunded,
    RefundFailed;
  }

  public static enum TipStatus implements Serializable {
    OnGoing, Completed
  }

  /**
   * Parking outcome codes kept as plain int constants numbered 0 to 3, not as an enum.
   */
  public static class ParkingState {
    /**
     * 系统停车
     */
    public static final int SYSTEM_PARKING = 0;
    /**
     * 合法停车
     */
    public static final int LEGAL_PARKING = 1;
    /**
     * 违规停车
     */
    public static final int CONTRARY_PARKING = 2;

    /**
     * 无停车位
     */
    public static final int NOSPACE_PARKING = 3;
  }

}
