// Stand-in for Tencent ads' (com.qq.e) ADRewardListener: told when a full-screen ad grants its reward.
package com.qq.e.comm.listeners;

import java.util.Map;

public interface ADRewardListener {
    void onReward(Map<String, Object> map);
}
