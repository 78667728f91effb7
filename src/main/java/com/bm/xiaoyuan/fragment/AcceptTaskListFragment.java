/*
 * Opens a task's detail screen on row click: the clicked MyTaskItem's id goes into a Bundle as
 * taskTypeId, and type "1" selects the video-task screen while any other type, null included,
 * selects the ordinary task screen.
 */
package com.bm.xiaoyuan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.bean.MyTaskItem;

public class AcceptTaskListFragment extends TaskListFragment {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyTaskItem taskItem = (MyTaskItem) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("taskTypeId", taskItem.getId());
		
		// 1查看拍摄视频的小伙伴
		if ("1".equals(taskItem.getType())) {
			openActivity(VideoTaskDetailActivity.class, bundle);
			
		// 其他查看传统任务的小伙伴	
		} else {
			openActivity(TaskDetailActivity.class, bundle);
		}
	}
}
