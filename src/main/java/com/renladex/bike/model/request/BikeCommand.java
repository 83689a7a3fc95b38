/*
 * A command for one bike, such as lock, unlock or beep, with the bike's id and code, a billing
 * code, a force flag and a position. Builder fixes the code at construction and fills the rest by
 * chained calls, each returning the builder.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 车辆指令（如锁车），用 Builder 构建
 */
public class BikeCommand implements RequestModel {
    public CommandCode code;
    public int bikeId;
    public String bikeCode;
    public String billingCode;
    public boolean isForced;
    public double longitude;
    public double latitude;

    public enum CommandCode {
        Lock, Unlock, Beep
    }

    public static class Builder {
        private final BikeCommand command = new BikeCommand();

        public Builder(CommandCode code) {
            command.code = code;
        }

        public Builder bikeId(int bikeId) {
            command.bikeId = bikeId;
            return this;
        }

        public Builder bikeCode(String bikeCode) {
            command.bikeCode = bikeCode;
            return this;
        }

        public Builder billingCode(String billingCode) {
            command.billingCode = billingCode;
            return this;
        }

        public Builder isForced(boolean isForced) {
            command.isForced = isForced;
            return this;
        }

        public Builder longitude(double longitude) {
            command.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude) {
            command.latitude = latitude;
            return this;
        }

        public BikeCommand build() {
            // Returns the builder's single instance, not a copy, so setters called after build
            // change the command already returned.
            return command;
        }
    }
}
