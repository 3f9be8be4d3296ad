package io.weldero.mobile.core.utils;

import java.util.ArrayList;

import admodel.AdUnit;

    /**
     * EN: Global mutable list.
     * VI: Danh sách toàn cục.
     */
    public abstract class PendingAdList {
        /**
         * The final modifier fixes only the reference. The contents are a shared, unsynchronised
         * ArrayList, so concurrent use needs external locking.
         */
        public final static ArrayList<AdUnit> adUnits = new ArrayList<>();
    }
