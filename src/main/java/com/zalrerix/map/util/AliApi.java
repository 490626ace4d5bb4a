/*
 * Serializes a map's area layout into one JSON string with Gson. The top-level object carries
 * mapId, a "value" array built from the SweepArea list and an "autoAreaValue" array built from the
 * StatisticBean map. The string is logged at error level before it is returned.
 */
package com.zalrerix.map.util;

import com.google.gson.Gson;
import com.zalrerix.map.view.map.bean.StatisticBean;
import com.zalrerix.map.view.map.bean.SweepArea;
import com.zalrerix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AliApi {

    private static Gson mGson = new Gson();

    /* 设置分区，标记 */
    public static String setArea(int map_id, ArrayList<SweepArea> areaBeanlist, HashMap<Integer, StatisticBean> mapAreaBeanList) {
        // Each bean is first copied into a plain map, so only the keys listed below reach the
        // JSON, whatever other fields the beans hold.
        Map<String, Object> map = new HashMap<>();
        map.put("mapId", map_id);
        List<Map<String, Object>> areaList = new ArrayList<>();
        // A null area list still yields "value": [] rather than dropping the key.
        if (areaBeanlist != null) {
            for (SweepArea areaBean : areaBeanlist) {
                Map<String, Object> areaMap = new HashMap<>();
                areaMap.put("id",areaBean.getId());
                areaMap.put("name",areaBean.getName());
                areaMap.put("vertexs",areaBean.getVertexs());
                areaMap.put("active",areaBean.getActive());
                areaMap.put("tag",areaBean.getTag());
                areaMap.put("mode",areaBean.getMode());
                areaMap.put("appModel",areaBean.getAppModel());
                areaList.add(areaMap);
            }
        }
        map.put("value",areaList);

        ArrayList<Map<String, Object>> statisticList = new ArrayList<>();
        if (mapAreaBeanList != null) {
            // Entries come out in HashMap iteration order, which need not follow the ids. Each
            // entry's id comes from the map key, not from a bean field.
            Iterator<Map.Entry<Integer, StatisticBean>> iterator = mapAreaBeanList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, StatisticBean> mapEntry = iterator.next();
                Integer key = mapEntry.getKey();
                StatisticBean value = mapEntry.getValue();

                Map<String, Object> statisticMap = new HashMap<>();
                statisticMap.put("id",key);
                statisticMap.put("name",value.getName());
                // Auto areas carry no geometry here: a 4-by-2 int array of zeros is sent as their
                // vertexs, and mode is fixed to "autolayer".
                statisticMap.put("vertexs",new int[4][2]);
                statisticMap.put("active",value.getActive());
                statisticMap.put("tag",value.getTag());
                statisticMap.put("mode","autolayer");
                statisticMap.put("iconId",value.getIconId());
                statisticMap.put("voiceRoom",value.getVoiceRoom());
                statisticMap.put("floorType",value.getFloorType());

                statisticList.add(statisticMap);
            }
        }
        map.put("autoAreaValue",statisticList);
        String jsonString = mGson.toJson(map);
        LogUtils.e("setArea==="+jsonString);
        return jsonString;
    }
}
