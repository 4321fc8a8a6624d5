package com.hp.mx.portal.tools.powermgr;

import java.io.Serializable;

/**
 * The user's Power Manager options, as the options page sets them and the
 * graphing and analysis beans read them. Every value is kept as text.
 */
public class PwrMgrSettingsBean implements Serializable {

    /**
     * Power unit: "Watts" or "BTU-hr".
     */
    private String myPowerUnit = "Watts";

    /**
     * Temperature unit: "C" or "F".
     */
    private String myTemperatureUnit = "C";

    /**
     * "checked" to show times in GMT, "" for local time.
     */
    private String myGmtDisplayState = "";

    private String myCurrencyUnit = "USD";

    /**
     * Price of a kWh, in the currency unit.
     */
    private String myPowerCost = "0.0874";

    /**
     * Energy needed for cooling, per unit of energy consumed.
     */
    private String myCoolingMultiplier = "1.5";

    /**
     * Input voltage of the systems, empty when unknown.
     */
    private String myInputVoltage = "";

    public String getPowerUnit() {
        return myPowerUnit;
    }

    public void setPowerUnit(String powerUnit) {
        myPowerUnit = powerUnit;
    }

    public String getTemperatureUnit() {
        return myTemperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        myTemperatureUnit = temperatureUnit;
    }

    public String getGmtDisplayState() {
        return myGmtDisplayState;
    }

    public void setGmtDisplayState(String gmtDisplayState) {
        myGmtDisplayState = gmtDisplayState;
    }

    public String getCurrencyUnit() {
        return myCurrencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        myCurrencyUnit = currencyUnit;
    }

    public String getPowerCost() {
        return myPowerCost;
    }

    public void setPowerCost(String powerCost) {
        myPowerCost = powerCost;
    }

    public String getCoolingMultiplier() {
        return myCoolingMultiplier;
    }

    public void setCoolingMultiplier(String coolingMultiplier) {
        myCoolingMultiplier = coolingMultiplier;
    }

    public String getInputVoltage() {
        return myInputVoltage;
    }

    public void setInputVoltage(String inputVoltage) {
        myInputVoltage = inputVoltage;
    }
}
