/*
 * Exercises the DataController singleton inside Robolectric's application. The tests cover address
 * and norm trees that Gson parses from JSON and that are walked by value, task lists scoped to the
 * saved token, per-task photo rows with their upload keys, and preference flags. setUp runs before
 * every test: it initialises the controller with the application and then clears every table and
 * preference, so no state carries over even though the controller is shared.
 */
package com.zalrovo.wenmingcc.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsatix.lib.base.BaseApplication;
import com.zalrovo.wenmingcc.db.sqlite.DBController.AddressController;
import com.zalrovo.wenmingcc.db.sqlite.DBController.NormController;
import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.response.AddressTree;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.zalrovo.wenmingcc.entity.response.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DataControllerTest {

    private DataController data;

    @Before
    public void setUp() {
        data = DataController.getInstance();
        // initial is called before clearAllData so the controller already holds the application
        // when it clears its tables and preferences.
        data.initial(RuntimeEnvironment.getApplication());
        data.clearAllData();
    }

    /**
     * Gson's fromJson reads leniently, so the single-quoted strings and unquoted keys in these
     * fixtures parse. The anonymous TypeToken keeps the generic List type through erasure.
     */
    private static List<AddressTree> tree(String json) {
        return new Gson().fromJson(json, new TypeToken<List<AddressTree>>() {}.getType());
    }

    private static List<TaskInfo> tasks(String json) {
        return new Gson().fromJson(json, new TypeToken<List<TaskInfo>>() {}.getType());
    }

    @Test
    public void treesAreStoredAndWalkedByValue() {
        // A null parent stores the list as top-level nodes, and children nest recursively. Here a,
        // b and c form one chain and d is a second root, which is why the root list has two
        // entries.
        data.saveAddressToSql(null, tree("[{value:'a',label:'A',children:[{value:'b',label:'B',"
                + "children:[{value:'c',label:'C'}]}]},{value:'d',label:'D'}]"));
        data.saveNormToSql(null, tree("[{value:'n1',label:'N1',children:[{value:'n2',label:'N2'}]}]"));

        assertEquals(2, data.getAddressListById(null).size());
        assertEquals("C", data.getAddressListById("b").get(0).getName());
        // Walking up from c gives the labels root-first joined with slashes, A/B/C.
        // getAddressIdsById returns the values in the same root-first order, a, b, c.
        assertEquals("A/B/C", data.getImgDirByAddressId("c"));
        assertEquals(Arrays.asList("a", "b", "c"), data.getAddressIdsById("c"));
        assertEquals("N2", data.getNormListById("n1").get(0).getName());
        assertEquals(Arrays.asList("n1", "n2"), data.getNormIdsById("n2"));
        // An unknown value and a null value both come back as no parent rather than an error.
        assertNull(new AddressController().getFatherAddressById("x"));
        assertNull(new NormController().getFatherNormById("x"));
        assertNull(new NormController().getFatherNormById(null));

        // a second sync replaces rows with the same value instead of adding them
        data.saveAddressToSql("b", tree("[{value:'c',label:'C2'}]"));
        List<Address> children = data.getAddressListById("b");
        assertEquals(1, children.size());
        assertEquals("C2", children.get(0).getName());
    }

    @Test
    public void tasksAreKeptPerToken() {
        // updateUserTask files the list under whichever token is current, so task id 1 under t1
        // and task id 1 under t2 are separate rows.
        data.saveToken("t1");
        data.updateUserTask(tasks("[{id:1,describe:'x'},{id:2,describe:'y'}]"));
        data.saveToken("t2");
        data.updateUserTask(tasks("[{id:1,describe:'old'}]"));
        // A second update under the same token replaces id 1 instead of adding a row, which leaves
        // one task with the description new. Task 2 exists only under t1, so the lookup under t2
        // finds nothing.
        data.updateUserTask(tasks("[{id:1,describe:'new'}]"));

        List<TaskInfo> list = data.getUserTaskList();
        assertEquals(1, list.size());
        assertEquals("new", list.get(0).getDescribe());
        assertNull(data.getTaskByTaskId(2));

        // Deletion touches only the current token's tasks. The list for t2 then reads as null
        // rather than empty, while switching back to t1 still finds both of its tasks.
        data.deleteCurrentUserTasks();
        assertNull(data.getUserTaskList());
        data.saveToken("t1");
        assertEquals(2, data.getUserTaskList().size());
        assertEquals("y", data.getTaskByTaskId(2).getDescribe());
    }

    @Test
    public void photosAreCountedAndGetUploadKeys() {
        // Rows are keyed by task id and address value, so task 8's photo must not be counted
        // toward task 7.
        data.saveImgToSQL(7, "c", "/p1.jpg");
        data.saveImgToSQL(7, "c", "/p2.jpg");
        data.saveImgToSQL(7, "d", "/p3.jpg");
        data.saveImgToSQL(8, "e", "/p4.jpg");

        // The first element is the photo count for task 7 at c. The second element starts at 2 and
        // drops to 1 once key1 is stored for /p1.jpg, while the total stays at 2.
        assertArrayEquals(new int[]{2, 2}, data.countImageByAddressId(7, "c"));
        // The two lists are compared as sets so the assertion does not depend on the order the
        // address values come back in.
        assertEquals(new HashSet<>(Arrays.asList("c", "d")), new HashSet<>(data.getAddressIdListHasImg(7)));

        data.savaImageIdByPath("/p1.jpg", "key1");
        assertArrayEquals(new int[]{2, 1}, data.countImageByAddressId(7, "c"));
        assertEquals("/p1.jpg", data.getImgDataByImageId("key1").getImagePath());
        assertEquals(2, data.getImgListByAddressId(7, "c").size());
    }

    @Test
    public void preferenceRules() {
        // Saving user info also makes its token readable through getToken, and clearUserInfo
        // removes both.
        data.saveUserInfo(new Gson().fromJson("{token:'tok',name:'Li'}", UserInfo.class));
        assertEquals("tok", data.getToken());
        data.clearUserInfo();
        assertNull(data.getToken());
        assertNull(data.getUserInfo());

        data.saveDescribe("east gate", 3);
        assertEquals("east gate", data.getLastDescribe(3));
        // An empty description is not kept: slot 3 reads back as null afterwards.
        data.saveDescribe("", 3);
        assertNull(data.getLastDescribe(3));

        // Both update flags read true after clearAllData and read false once they have been set.
        assertTrue(data.getNeedUpdateAddress());
        assertTrue(data.getNeedUpdateNorm());
        data.setNoNeedUpdateAddress();
        data.setNoNeedUpdateNorm();
        assertFalse(data.getNeedUpdateAddress());
        assertFalse(data.getNeedUpdateNorm());
    }

    @Test
    public void clearAllDataEmptiesTablesAndPreferences() {
        data.saveAddressToSql(null, tree("[{value:'a',label:'A'}]"));
        data.saveImgToSQL(7, "a", "/p1.jpg");
        data.saveToken("t1");
        data.updateUserTask(tasks("[{id:1}]"));
        data.setNoNeedUpdateAddress();

        // This one call must reset everything touched above: the token and update-flag preferences
        // as well as the address, photo and task tables.
        data.clearAllData();

        assertNull(data.getToken());
        assertNull(data.getAddressListById(null));
        assertNull(data.getImgListByAddressId(7, "a"));
        // The token is saved again before tasks are read because the task list is looked up per
        // token, so the null result shows the t1 rows themselves are gone.
        data.saveToken("t1");
        assertNull(data.getUserTaskList());
        assertTrue(data.getNeedUpdateAddress());
    }
}
