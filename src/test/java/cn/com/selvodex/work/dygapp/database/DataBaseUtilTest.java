/*
 * Checks that DataBaseUtil limits its counts, lists, read-marking and deletes to the user in the
 * saved login info. setUp stores five messages through MyApplicationLike.saveComission: one for
 * another user and four for the test user, across types 0, 3 and 9, with rising receive times.
 * tearDown clears the login so that later tests start logged out.
 */
package cn.com.selvodex.work.dygapp.database;

import static org.junit.Assert.assertEquals;

import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseUtilTest {

    @Before
    public void setUp() {
        TestPortal.agreed();
        // Saved in this order, so the rows get ids 1 to 5, which is what the id checks below rely
        // on; the receive times rise so that the newer type-0 message sorts first.
        save("lisi", "0", "别人的", 1);
        save("zhangsan", "0", "旧的", 2);
        save("zhangsan", "0", "新的", 3);
        save("zhangsan", "3", "NC", 4);
        save("zhangsan", "9", "未知类型", 5);
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
    }

    @Test
    public void countsAndListsOnlyTheUsersMessages() {
        DataBaseUtil db = DataBaseUtil.getInstance();
        // Three messages are unread: both type-0 messages and the type-3 one. The type-9 message
        // and the other user's message are not counted.
        assertEquals(3, db.getAllNoReadMessage());
        assertEquals(2, db.getNoReadMessage("0"));
        // There is one latest message per type, newest first by receive time: type 3 (time 4),
        // then the newer type-0 row (time 3); type 9 does not appear.
        List<MessageModel> latest = db.getMessageDatas();
        assertEquals(2, latest.size());
        assertEquals("NC", latest.get(0).getTitle());
        assertEquals("新的", latest.get(1).getTitle());
        assertEquals("旧的", db.getMessageByType("0").get(1).getTitle());

        // A login with no user code sees none of the stored messages.
        MyApplicationLike.saveLoginInfo(new LogParam());
        assertEquals(0, DataBaseUtil.getInstance().getAllNoReadMessage());
        assertEquals(0, DataBaseUtil.getInstance().getMessageDatas().size());
    }

    @Test
    public void readAndDeleteUpdateTheCounts() {
        DataBaseUtil db = DataBaseUtil.getInstance();
        // Marking another user's row returns 0, and so does marking a row that is already read;
        // only the first mark of row 2 returns 1.
        assertEquals(0, db.updateIsCheckById(1)); // lisi's
        assertEquals(1, db.updateIsCheckById(2));
        assertEquals(0, db.updateIsCheckById(2));
        assertEquals(1, db.getNoReadMessage("0"));
        assertEquals(1, db.updateMessage_isCheck("0"));
        assertEquals(1, db.getAllNoReadMessage());
        // After type 0 is marked read, only the type-3 message is unread; deleting it drops the
        // count to 0 and leaves only the type-0 entry in the latest list.
        assertEquals(1, db.deleteMessageByType("3"));
        assertEquals(0, db.getAllNoReadMessage());
        assertEquals(0, db.getMessageByType("3").size());
        assertEquals(1, db.getMessageDatas().size());
        // The other user's message is still unread, because every change above touched only the
        // test user's rows.
        login("lisi");
        assertEquals(1, DataBaseUtil.getInstance().getNoReadMessage("0"));
    }

    /**
     * Logs in as the given user only for the write and then switches back to the test user, so
     * setUp ends with the test user logged in; the receive time is stored as a string.
     */
    private static void save(String user, String type, String title, long received) {
        login(user);
        MessageModel message = new MessageModel();
        message.setType(type);
        message.setTitle(title);
        message.setReceiveTime("" + received);
        MyApplicationLike.saveComission(message);
        login("zhangsan");
    }

    private static void login(String user) {
        LogParam param = new LogParam();
        param.setUser_code(user);
        MyApplicationLike.saveLoginInfo(param);
    }
}
