package com.zenvaza.bluetooth.utils;

import com.zenvaza.baseadpter.entity.SportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the band's sport minutes (riding included) into the list that is stored: every record as it
 * came, in a new list, since the caller clears the given one.
 */
public class RidingDataBy2012Rule {

    public List<SportData> convertSportDataBy2012Rule(List<SportData> sportDatas) {
        return new ArrayList<>(sportDatas);
    }
}
