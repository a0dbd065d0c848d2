package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Client objects: schema, create, get, list, update and remove against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientObjectsTest extends LoggedInSdkTest {

    @Test
    public void aRecordIsCreatedReadListedUpdatedAndRemoved() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        assertEquals(3, tasks.getSchema().size());
        assertEquals("id", tasks.getKeyField());

        IClientObject created = tasks.create(Map.of("title", "Ship 1.2", "owner", "jane@example.com"));
        Object id = created.getId();
        assertEquals("Ship 1.2", tasks.get(id).getData().get("title"));
        assertEquals(3, tasks.list(0, 10, null).size());

        created.update(Map.of("title", "Ship 1.2.1"));
        assertEquals("Ship 1.2.1", tasks.get(id).getData().get("title"));

        tasks.get(id).remove();
        List<IClientObject> left = tasks.list(0, 10, null);
        assertEquals(2, left.size());
    }
}
