/*
 * Copies the "id", "fake_call_room_id" and "fake_call" intent string extras into the matching
 * fields of the OneVsOneUserActivity passed to inject, which ARouter reaches through the ISyringe
 * interface.
 */
package qsbk.app.live.ui.ovo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OneVsOneUserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast assumes target is a OneVsOneUserActivity; any other object makes it throw
    // ClassCastException.
    OneVsOneUserActivity substitute = (OneVsOneUserActivity)target;
    substitute.mRoomId = substitute.getIntent().getStringExtra("id");
    substitute.mFakeCallRoomId = substitute.getIntent().getStringExtra("fake_call_room_id");
    substitute.mFakeCall = substitute.getIntent().getStringExtra("fake_call");
  }
}
