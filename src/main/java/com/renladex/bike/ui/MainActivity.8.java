package com.renladex.bike.ui;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ModifyOrderThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.settings.ForbiddenAreasManager;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Home screen activity. It shows the bike or station map, the city label in the navigation bar,
 * and ends rides through the park and lock flow.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

  private LockButtonControllerImpl mLockButtonController;
  private LLYMap llyMap;
  private boolean mHasChangeCity;

  @BindView(R.id.navigationBar)
  NavigationBar navigationBar;

  private boolean refreshRideArea = false;
  private boolean isInitAppSettings = false;
  /**
   * Tracks what the city label is showing. The label click handler checks it so the city picker
   * stays reachable while riding only when a city is shown.
   */
  private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;

  enum EnmTopCheckType {
    ENM_BIKE, ENM_STATION}

  @BindView(R.id.home_top)
  public HomeTopPopWindow mTopUseBikeView;

  @Nullable
  public LatLngAddress mMyLocationPoint;

  private List<Bike> mBikes = new ArrayList<>();
  private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
  private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

  /**
   * Asks for confirmation before parking. Only the OK button continues, and it always calls doPark
   * with park = true.
   */
  private void processParking(final Order.Item item, final Bike bike) {
    CommonDialog.show(this, new CommonDialog.Params.Builder(this)
        .setCancelable(true)
        .setTitle(getString(R.string.P1_0_3_Add_W14))
        .setMessage(getString(R.string.P1_0_3_Add_W15))
        .setCancelButton(getString(R.string.P1_0_3_Add_W16), null)
        .setOkButton(getString(R.string.P1_0_3_Add_W17), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            doPark(item, bike, true);
          }
        })
        .build());
  }

  /**
   * Without a known location this returns before any loading dialog is shown, so nothing needs
   * dismissing. Stations are fetched first, and every later branch reads mBikeStations as filled
   * by that request.
   */
  private void doPark(final Order.Item item, final Bike bike, final boolean park) {
    if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) return;

    showLoadingDialog(MainActivity.this);

    requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
      dismisLoading();
      if (!ListUtil.isEmpty(mBikeStations)) {
        // With park false and stations found, this only lists the stations. No order is changed.
        if (!park) {
          BikeStationActivity.launchFrom(getContext(), mBikeStations, mMyLocationPoint.getLatLng());
        } else {
          showLoadingDialog(MainActivity.this);
          ForbiddenAreasManager.getInstance().inForbiddenAreas(mMyLocationPoint.getLatLng().longitude, mMyLocationPoint.getLatLng().latitude)
              .subscribe(inForbiddenAreas -> {
                dismisLoading();
                if (inForbiddenAreas) {
                  processInForbiddenAreas(park, bike);
                } else {
                  boolean processDirectlyPark;
                  // A bike that is not temp-parked may be parked anywhere outside forbidden areas.
                  // A temp-parked bike must be inside one station polygon. The first polygon that
                  // contains the location ends the search.
                  if (!BikeManager.getInstance().isBikeTempParking(bike.code)) {
                    processDirectlyPark = true;
                  } else {
                    processDirectlyPark = false;
                    for (BikeStation station : mBikeStations) {
                      if (station == null) continue;
                      LLYPolygon boundary = llyMap.createBikeStationPolygon(station);
                      if (boundary != null && boundary.contains(mMyLocationPoint.getLatLng())) {
                        processDirectlyPark = true;
                        break;
                      }
                    }
                  }

                  if (processDirectlyPark) {
                    processBikeCommand(item, bike);
                  } else {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(getString(R.string.P1_0_3_Add_W6))
                        .setMessage(getString(R.string.P1_0_3_Add_W7))
                        .setCancelButton(getString(R.string.P1_0_3_Add_W8), new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            processBikeCommand(item, bike);
                          }
                        })
                        .setOkButton(getString(R.string.P1_0_3_Add_W9), new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            // Retrying calls doPark again, so stations and forbidden areas are
                            // fetched fresh rather than reused.
                            doPark(item, bike, park);
                          }
                        })
                        .build();
                    CommonDialog.show(getContext(), params);
                  }
                }
              }, throwable -> {
                dismisLoading();
                ToastUtil.showToast("forbidden area throwable: " + throwable.getMessage());
              });
        }
      } else {
        showLoadingDialog(MainActivity.this);
        ForbiddenAreasManager.getInstance().inForbiddenAreas(mMyLocationPoint.getLatLng().longitude,
            mMyLocationPoint.getLatLng().latitude).subscribe(inForbiddenAreas -> {
          dismisLoading();
          if (inForbiddenAreas) {
            processInForbiddenAreas(park, bike);
          } else {
            // Whether ending outside the ride area is allowed comes from app settings. Null
            // settings count as not allowed, which offers only the service call.
            if (isOutOfRideArea()) {//不在允许区域内
              if (AppSettings.getInstance().getAppSettings() != null
                  && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {//不在允许区域结束订单
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_3_Add_W2))
                    .setMessage(getString(R.string.P1_0_3_Add_W3))
                    .setCancelButton(getString(R.string.P1_0_3_Add_W4), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        processBikeCommand(item, bike);
                      }
                    })
                    .setOkButton(getString(R.string.P1_0_3_Add_W5), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        onClickRideArea();
                      }
                    })
                    .build();
                CommonDialog.show(getContext(), params);
              } else {//不在允许区域禁止结束订单
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_3_Add_W58))
                    .setMessage(getString(R.string.P1_0_3_Add_W49))
                    .setCancelButton(getString(R.string.P1_0_3_Add_W50), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        Util.callServiceTel(getContext());
                      }
                    })
                    .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                    .build();
                CommonDialog.show(getContext(), params);
              }
            } else {
              CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                  .setCancelable(true)
                  .setTitle(getString(R.string.P1_0_3_W28))
                  .setMessage(getString(R.string.P1_0_3_W29))
                  .setCancelButton(getString(R.string.P1_0_3_W31), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      processBikeCommand(item, bike);
                    }
                  })
                  .setOkButton(getString(R.string.P1_0_3_W30), null)
                  .build();
              CommonDialog.show(getContext(), params);
            }
          }
        }, throwable -> {
          dismisLoading();
          ToastUtil.showToast("forbidden area no station throwable: " + throwable.getMessage());
        });
      }
    });
  }

  /**
   * With park true, the user may go to UnlockBikeActivity with the flag true. With park false,
   * only a message is shown. The loading dialog is raised before launching that activity, not
   * dismissed here.
   */
  private void processInForbiddenAreas(boolean park, Bike bike) {
    if (park) {
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setCancelable(true)
          .setTitle(this.getString(R.string.P1_0_3_Add_W54))
          .setMessage(this.getString(R.string.P1_0_3_Add_W55))
          .setCancelButton(this.getString(R.string.P1_0_3_Add_W56), null)
          .setOkButton(getString(R.string.P1_0_3_Add_W57), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showLoadingDialog(MainActivity.this);
              UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
            }
          }).build();
      CommonDialog.show(getContext(), params);
    } else {//不让骑回
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setMessage(MainActivity.this.getString(R.string.P1_0_3_Add_W52))
          .setOkButton(MainActivity.this.getString(R.string.P1_0_3_Add_W53), null)
          .build();
      CommonDialog.show(getContext(), params);
    }
  }

  /**
   * Sends the request that completes the order, using the current location. The controller state
   * is saved first so the failure path can put it back after the temporary value 6.
   */
  private void processBikeCommand(final Order.Item item, final Bike bike) {
    showLoadingDialog(MainActivity.this);
    final int state = mLockButtonController.getState();
    mLockButtonController.setState(6);
    com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
    order.id = String.valueOf(item.id);
    order.status = OrderStatus.Completed;
    order.longitude = mMyLocationPoint.getLatLng().longitude;
    order.latitude = mMyLocationPoint.getLatLng().latitude;
    // The Bluetooth lock and the temp-parking reset happen only after the server accepts the
    // change. A failed request therefore never locks the bike.
    ApiClient.requestModifyOrder(MainActivity.this, order).subscribe(modifyOrderResponse -> {
      DebugLog.i("park modify order succeed");
      dismisLoading();
      BluetoothLock.lock(MainActivity.this, bike.lockCode, item.bikeKey);
      BikeManager.getInstance().setBikeTempParking(bike.code, false);

      BikeFinishActivity.launchForm(getContext(), String.valueOf(item.id));
    }, throwable -> {
      DebugLog.i("park bike throwable : " + throwable.getMessage());
      dismisLoading();
      // The saved state is restored before any dialog, so retries start from the state the user
      // had.
      mLockButtonController.setState(state);
      if (throwable instanceof ServiceThrowable) {
        int code = ((ServiceThrowable) throwable).getCode();
        // Each service code leads to one dialog, reusing the doPark dialogs. 470 matches the
        // in-area confirmation, 4701 the out-of-ride-area pair, 4702 the outside-station prompt,
        // and 4703 the forbidden-area handling. Any other code is shown as a toast with the code.
        if (code == 470) {
          CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
              .setCancelable(true)
              .setTitle(getString(R.string.P1_0_3_W28))
              .setMessage(getString(R.string.P1_0_3_W29))
              .setCancelButton(getString(R.string.P1_0_3_W31), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  processBikeCommand(item, bike);
                }
              })
              .setOkButton(getString(R.string.P1_0_3_W30), null)
              .build();
          CommonDialog.show(getContext(), params);
        } else if (code == 4701) {
          if (AppSettings.getInstance().getAppSettings() != null
              && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {//不在允许区域结束订单
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W2))
                .setMessage(getString(R.string.P1_0_3_Add_W3))
                .setCancelButton(getString(R.string.P1_0_3_Add_W4), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    processBikeCommand(item, bike);
                  }
                })
                .setOkButton(getString(R.string.P1_0_3_Add_W5), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    onClickRideArea();
                  }
                })
                .build();
            CommonDialog.show(getContext(), params);
          } else {//不在允许区域禁止结束订单
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W58))
                .setMessage(getString(R.string.P1_0_3_Add_W49))
                .setCancelButton(getString(R.string.P1_0_3_Add_W50), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Util.callServiceTel(getContext());
                  }
                })
                .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                .build();
            CommonDialog.show(getContext(), params);
          }
        } else if (code == 4702) {
          CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
              .setCancelable(true)
              .setTitle(getString(R.string.P1_0_3_Add_W6))
              .setMessage(getString(R.string.P1_0_3_Add_W7))
              .setCancelButton(getString(R.string.P1_0_3_Add_W8), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  processBikeCommand(item, bike);
                }
              })
              .setOkButton(getString(R.string.P1_0_3_Add_W9), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The retry passes the bike's current temp-parking flag as park, so a bike that
                  // is not temp-parked goes through the listing branch of doPark.
                  doPark(item, bike, BikeManager.getInstance().isBikeTempParking(bike.code));
                }
              })
              .build();
          CommonDialog.show(getContext(), params);
        } else if (code == 4703) {
          processInForbiddenAreas(BikeManager.getInstance().isBikeTempParking(bike.code), bike);
        } else {
          ToastUtil.showToast(throwable.getMessage() + ":" + code);
        }
      }

      // This check is separate from the ServiceThrowable one, so both blocks run for a throwable
      // that matches both types. The guard makes sure startBike and the button refresh happen only
      // on the first switch into temp parking.
      if (throwable instanceof ModifyOrderThrowable) {
        DebugLog.i("park bike throwable of modify order, change state to temp parking");
        if (!BikeManager.getInstance().isBikeTempParking(bike.code)) {
          BikeManager.getInstance().setBikeTempParking(bike.code, true);
          mTopUseBikeView.startBike();

          setUnlockButtonVisibilityByState();
        }
      }
    });
  }

  private void initAddressUI() {
    DimenUtil.dpToPx(getContext(), 45);
    DimenUtil.dpToPx(getContext(), 4);
    mTVAddress = navigationBar.addRightView(R.drawable.ic_home_current_address, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While riding, a tap is ignored unless the label shows a city.
        if (isBikeRiding() && mAddressShowType != EnmAddressShowType.CITY) //用车中禁止访问选择城市页面
          return;

        CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE);
      }
    });
    mTVAddress.setMaxLines(1);
    mTVAddress.setTextSize(12);
  }

  private void setAddressUI(EnmAddressShowType type, String content) {
    // The label exists only after initAddressUI. Before that, the call returns without recording
    // the type.
    if (null ==  mTVAddress) return;

    DebugLog.i("setAddressUI type: " + type + ", content: " + content);

    mAddressShowType = type;

    if (type != EnmAddressShowType.GONE) {
      mTVAddress.setSelected(true);
      mTVAddress.setTextColor(getResources().getColor(R.color.text_white));
      mTVAddress.setVisibility(View.VISIBLE);

      if (type == EnmAddressShowType.CITY) {
        mTVAddress.setText(buildCityShowContent(content));
      } else {
        mTVAddress.setText(content);
      }
    } else {
      mTVAddress.setVisibility(View.GONE);
    }
  }

  /**
   * Cuts city names longer than CITY_SHOW_MAX_LENGTH (6) and adds an ellipsis. For example, an
   * 8-character name keeps its first 6 characters plus "...". Names of 6 or fewer characters, null
   * and empty are returned unchanged.
   */
  private String buildCityShowContent(String content) {
    if (TextUtils.isEmpty(content)) return content;

    if (content.length() <= CITY_SHOW_MAX_LENGTH) {
      return content;
    }

    content = content.substring(0, CITY_SHOW_MAX_LENGTH) + "...";

    return content;
  }

  private boolean processSelectCity() {
    if (mAddressShowType != EnmAddressShowType.SELECT) {
      return false;
    }

    return false;
  }

  private void configAddress(LLYLatLng latLng) {
    final LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
    // Runs only once. It needs a location, loaded app settings and a cached city with a place id.
    // Otherwise it returns without setting mAddressInited, so a later call can try again.
    if (mAddressInited || latLng == null || !isInitAppSettings || lastCityInfo == null
        || TextUtils.isEmpty(lastCityInfo.getPlaceId())) {
      return;
    }
    // Set before the geocode request, so a failed lookup is not retried here.
    mAddressInited = true;

    List<String> inWhichCities = BusinessScopeUtil.getInstance()
        .inWhichCitiesByPlaceId(lastCityInfo.getPlaceId());
    // The cached place id is tried first to avoid a geocode call. When it belongs to several
    // service cities, the first one is used.
    if (!ListUtil.isEmpty(inWhichCities)) {
      String placeId = ListUtil.getFirst(inWhichCities);
      String city = BusinessScopeUtil.getInstance().getCityName(placeId);
      setAddressUI(EnmAddressShowType.CITY, city);
      MainApplication.getApplication().setServiceCityInfo(
          new LocationInfo(city, placeId));
      refreshRideArea(false);
      return;
    }

    MapServicesClient.geocodeAddressFromLocationObservable(latLng)
        .subscribe(latLngAddress -> {
          List<String> allCities = BusinessScopeUtil.getInstance().allCities();
          // Place ids are matched case-insensitively. If service cities exist but none matches,
          // the label is left as it was.
          if (!ListUtil.isEmpty(allCities)) {
            for (String cityPlaceId : allCities) {
              if (!TextUtils.isEmpty(cityPlaceId) &&
                  cityPlaceId.equalsIgnoreCase(latLngAddress.placeId)) {
                final String city = BusinessScopeUtil.getInstance().getCityName(cityPlaceId);
                setAddressUI(EnmAddressShowType.CITY, city);
                MainApplication.getApplication().setServiceCityInfo(
                    new LocationInfo(city, cityPlaceId)
                );
                break;
              }
            }
          } else {
            setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
          }
          // The ride area is refreshed on every path, whether a city matched or not.
          refreshRideArea(false);
        }, throwable -> {
          setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
          refreshRideArea(false);
        });
  }

  private void onChangeCity(boolean clearMapCache) {
    mHasChangeCity = true;

    LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
    // With no service city, the label gets an empty string.
    String city = (cityInfo == null) ? "" : cityInfo.getCity();
    setAddressUI(EnmAddressShowType.CITY, city);

    // The top view stays open during a ride. Markers are cleared before the reload so the old
    // city's markers are not kept.
    if (!isBikeRiding()) {
      mTopUseBikeView.dismiss();
    }
    clearNearbyBikeMarkers();
    clearNearbyBikeStationMarkers();
    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
      requestBikesAroundMapCenter();
    } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
      refreshBikeStations(null, null);
    }
    clearRideArea();
    refreshRideArea(clearMapCache);
  }

  private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;

  private void initAroundBike() {
    mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
      // The dialog gets the same list object that checkAroundBike refills. It is null until
      // checkAroundBike has built it once.
      AroundBikesDialogFragment.instance(mAroundBikeList, MainActivity.this::onClickAroundBikeItem)
          .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
    });
  }

  private void enableAroundBikeVisible(boolean visible, boolean anim) {
    mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(visible);
  }

  /**
   * The radius is compared with GMapUtil.calculateLineDistance and uses its units.
   */
  private double AROUND_BIKE_DISTANCE = 10.0;
  private void checkAroundBike(Bike bike) {
    // Only bikes of kind 2 get the nearby list. It is hidden during a pending order, with no
    // loaded bikes, with no own location, or when no other bike is within range.
    if (bike == null || bike.kind != 2) {
      enableAroundBikeVisible(false, false);
      return;
    }

    if (BikeManager.getInstance().getCurOrder() != null
        && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
      //预约的时候不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (ListUtil.isEmpty(mBikes)) {
      //没车，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
      //没自己的定位，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (mAroundBikeList == null) mAroundBikeList = new ArrayList<>();
    mAroundBikeList.clear();
    LLYLatLng srcLatLng = new LLYLatLng(bike.latitude, bike.longitude);
    for (Bike bk : mBikes) {
      if (bk == null || TextUtils.isEmpty(bk.code)) continue;
      if (bk.kind != 2) continue;
      // The selected bike itself is skipped by code. Bikes with a null or empty code are skipped
      // before it.
      if (bk.code.equals(bike.code)) continue;

      LLYLatLng destLatLng = new LLYLatLng(bk.latitude, bk.longitude);
      double distance = GMapUtil.calculateLineDistance(srcLatLng, destLatLng);
      // The distance is measured from the selected bike. Distance to the user is kept only for
      // display.
      if (distance >= AROUND_BIKE_DISTANCE) continue;

      double distanceToMe = GMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), destLatLng);
      mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(bk, distance, distanceToMe));
    }

    if (ListUtil.isEmpty(mAroundBikeList)) {
      //没车，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    // highest battery first
    Collections.sort(mAroundBikeList, new Comparator<AroundBikesDialogFragment.MyAroundBikeInfo>() {
      @Override
      public int compare(AroundBikesDialogFragment.MyAroundBikeInfo lhs, AroundBikesDialogFragment.MyAroundBikeInfo rhs) {
        if (lhs == null || rhs == null) return 0;
        if (lhs.bike == null || rhs.bike == null) return 0;

        // Descending by battery. For example, lhs 80 and rhs 50 give -30, so the 80 bike comes
        // first. Null entries or bikes compare as equal.
        return rhs.bike.powerBattery - lhs.bike.powerBattery;
      }
    });
    enableAroundBikeVisible(true, false);
  }



  enum EnmAddressShowType {
    GONE,
    SELECT,
    CITY
  }
  private TextView mTVAddress;//选择城市位置
  private boolean mAddressInited = false;
  private int CITY_SHOW_MAX_LENGTH = 6;

  /**
   * Assigned once when the class loads and used for the city picker result.
   */
  public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

}
