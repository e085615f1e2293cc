/*
 * Keeps the work-order categories of the property app: fixed integer ids, their display names, a
 * default list of category entries with icons, and unread-count badges on those entries.
 * getDefaultWorkList builds the entries, and updateWorkBadge later copies per-category counts from
 * a WorkBadge into them, reporting whether any count changed.
 */
package com.quararo.androidproperty.utils;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.WorkBadge;
import com.quararo.androidproperty.bean.WorkBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkHelper {

    /**
     * The ids are not in display order; they are matched against WorkBean ids and the workMap
     * keys, so each must stay unique.
     */
    public static final int WORK_MAINTAIN_OUTDOOR = 2;
    public static final int WORK_MAINTAIN_INDOOR = 1;
    public static final int WORK_MAINTAIN_ELEVATOR = 7;//电梯维修
    public static final int WORK_CLEAR = 4;
    public static final int WORK_SAFE = 3;
    public static final int WORK_OUTDOOR = 9;
    public static final int WORK_PRAISE = 6;
    public static final int WORK_COMPLAIN = 5;
    public static final int WORK_SUGGESTION = 8;

    /**
     * Filled once in the static block and only read afterwards; its keys are the WORK_ ids above.
     */
    private static final HashMap<Integer, String> workMap = new HashMap<>();

    static
    {
        workMap.put(WORK_CLEAR, "呼叫保洁");
        workMap.put(WORK_COMPLAIN, "投诉");
        workMap.put(WORK_MAINTAIN_ELEVATOR, "电梯维修");
        workMap.put(WORK_MAINTAIN_INDOOR, "户内报修");
        workMap.put(WORK_MAINTAIN_OUTDOOR, "公区报修");
        workMap.put(WORK_OUTDOOR, "出门条");
        workMap.put(WORK_SAFE, "呼叫保安");
        workMap.put(WORK_SUGGESTION, "意见建议");
        workMap.put(WORK_PRAISE, "表扬");
    }

    /**
     * Returns null for an id with no entry, for example 0 or 10.
     */
    public static String getWorkName(int id){
        if (!workMap.containsKey(id)){
            return null;
        }
        return workMap.get(id);
    }

    /**
     * Parses the text with Integer.valueOf, so non-numeric text such as "abc" throws
     * NumberFormatException instead of returning null.
     */
    public static String getWorkName(String id){
        return getWorkName(Integer.valueOf(id));
    }

    /**
     * 默认工单列表
     */
    public static List<WorkBean> getDefaultWorkList(){
        // A new list is built on each call, so callers can change their own copy freely. The order
        // of these adds is the display order, and each label matches the workMap name for the same
        // id.
        List<WorkBean> workList = new ArrayList<>();
        workList.add(new WorkBean(WORK_MAINTAIN_OUTDOOR,R.mipmap.icon_work_maintain_outdoor,"公区报修"));
        workList.add(new WorkBean(WORK_MAINTAIN_INDOOR,R.mipmap.icon_work_maintain_indoor,"户内报修"));
        workList.add(new WorkBean(WORK_MAINTAIN_ELEVATOR,R.mipmap.icon_work_maintain_elevator,"电梯维修"));
        workList.add(new WorkBean(WORK_CLEAR,R.mipmap.icon_work_clear,"呼叫保洁"));
        workList.add(new WorkBean(WORK_SAFE,R.mipmap.icon_work_safe,"呼叫保安"));
        workList.add(new WorkBean(WORK_OUTDOOR,R.mipmap.icon_work_outdoor,"出门条"));
        workList.add(new WorkBean(WORK_PRAISE,R.mipmap.icon_work_praise,"表扬"));
        workList.add(new WorkBean(WORK_COMPLAIN,R.mipmap.icon_work_complain,"投诉"));
        workList.add(new WorkBean(WORK_SUGGESTION,R.mipmap.icon_work_suggestion,"意见建议"));

        return workList;
    }

    /**
     * 更新工单 badge
     */
    public static boolean updateWorkBadge(List<WorkBean> workBeanList,WorkBadge workBadge){
        boolean isChanged = false;
        for (WorkBean workBean : workBeanList){
            // updateWorkBadge is evaluated before the isChanged test, so the && never
            // short-circuits it and every bean is updated even after a change has been found;
            // swapping the operands would leave later beans with stale counts.
            if (updateWorkBadge(workBean,workBadge)&&!isChanged){
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * 更新工单 badge
     */
    private static boolean updateWorkBadge(WorkBean workBean, WorkBadge workBadge){
        // Picks the WorkBadge counter that belongs to the bean's id. A bean whose id is not one of
        // the nine known ids returns false and keeps its count.
        if (workBean.getId() == WORK_MAINTAIN_OUTDOOR){
            return checkAndUpdateBadge(workBean,workBadge.getMaintainOutdoorNum());

        } else if (workBean.getId() == WORK_MAINTAIN_INDOOR){
            return checkAndUpdateBadge(workBean,workBadge.getMaintainIndoorNum());

        } else if (workBean.getId() == WORK_CLEAR){
            return checkAndUpdateBadge(workBean,workBadge.getCleanNum());

        } else if (workBean.getId() == WORK_SAFE){
            return checkAndUpdateBadge(workBean,workBadge.getSafeNum());
        } else if(workBean.getId() == WORK_PRAISE){
            return checkAndUpdateBadge(workBean,workBadge.getPraiseNum());
        } else if (workBean.getId() == WORK_OUTDOOR){
            return checkAndUpdateBadge(workBean,workBadge.getOutdoorNum());
        } else if (workBean.getId() == WORK_COMPLAIN){
            return checkAndUpdateBadge(workBean,workBadge.getComplainNum());
        } else if (workBean.getId() == WORK_SUGGESTION){
            return checkAndUpdateBadge(workBean,workBadge.getSuggestionNum());
        } else if (workBean.getId() == WORK_MAINTAIN_ELEVATOR){
            return checkAndUpdateBadge(workBean,workBadge.getMaintainElevatorNum());
        }
        return false;
    }

    /**
     * 比较工单数更新badge
     */
    private static boolean checkAndUpdateBadge(WorkBean workBean,int currentNum){
        // Writes only when the count differs: an unread count of 3 with a current count of 5 sets
        // 5 and returns true, while 5 and 5 returns false.
        if (currentNum!=workBean.getUnReadNum()){
            workBean.setUnReadNum(currentNum);
            return true;
        }
        return false;
    }
}
