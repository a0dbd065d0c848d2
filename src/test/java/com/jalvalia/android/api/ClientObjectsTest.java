package com.jalvalia.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;

import com.jalvalia.android.FilterStatement;
import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.model.BaseModel;
import com.jalvalia.android.utils.EError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Client objects against the backend stand-in: records, searches, relations, binary fields, bulk files, the BaseModel mapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientObjectsTest extends LoggedInSdkTest {

    @Test
    public void aRecordIsCreatedReadListedUpdatedAndRemoved() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        assertEquals(3, tasks.getSchema().size());
        assertEquals("id", tasks.getKeyField());

        // The page of 10 must hold every task; if there were ten or more, before + 1 would be
        // capped at 10 and the check after create would fail.
        int before = tasks.list(0, 10, null).size();
        IClientObject created = tasks.create(Map.of("title", "Ship 1.2", "owner", "jane@example.com"));
        Object id = created.getId();
        assertEquals("Ship 1.2", tasks.get(id).getData().get("title"));
        assertEquals(before + 1, tasks.list(0, 10, null).size());

        created.update(Map.of("title", "Ship 1.2.1"));
        assertEquals("Ship 1.2.1", tasks.get(id).getData().get("title"));

        // Removes through a freshly fetched object, not the one returned by create; removing needs
        // only an object that carries the key.
        tasks.get(id).remove();
        assertEquals(before, tasks.list(0, 10, null).size());
    }

    /**
     * Turns search results into a list of one field's values in result order, so they can be
     * compared with List.of; an object without the field contributes null.
     */
    private static List<Object> values(List<IClientObject> objects, String field) {
        List<Object> values = new ArrayList<>();
        for (IClientObject object : objects) {
            values.add(object.getData().get(field));
        }
        return values;
    }

    @Test
    public void searchesFilterCountAndFindByLocation() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        assertEquals(List.of("Write the notes"),
                values(tasks.search(0, 10, Map.of("owner", "admin@example.com"), null), "title"));
        assertEquals(List.of("Plan the release"), values(tasks.searchWithFilterStatement(0, 10,
                List.of(new FilterStatement("title", FilterStatement.Operator.LIKE, "release")), null, null, null, null), "title"));
        assertEquals(Integer.valueOf(1), tasks.getCount(Map.of("owner", "jane@example.com")));
        IClientObjectType notes = session.getClientObjectType("Note");
        // A radius of 2 around the same point finds one note and a radius of 20 finds two, so the
        // second note lies between the two radii.
        assertEquals(List.of("Harbour office"), values(notes.searchByLocation(53.55, 9.99, 2), "text"));
        assertEquals(2, notes.searchByLocation(53.55, 9.99, 20).size());
    }

    @Test
    public void aRelatedRecordKeepsItsBinaryFieldForDownload() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        byte[] picture = {1, 2, 3, 4};
        // Creates a Note linked to Task "1" and returns it with the data sent; getRelatedObjects
        // then lists it under that task.
        IClientObject note = tasks.addRelated("1", "Note", Map.of("text", "Agenda"));
        assertEquals("Agenda", note.getData().get("text"));
        assertEquals(List.of("Agenda"), values(tasks.getRelatedObjects("1", "Note"), "text"));

        IClientObjectType notes = session.getClientObjectType("Note");
        Object id = notes.create(Map.of("text", "Sketch", "picture", picture)).getId();
        // The binary field is read back two ways, as a blocking stream and as an asynchronous
        // download, and both must return the same four bytes.
        assertArrayEquals(picture, notes.getInputStreamForBinaryField(id).readAllBytes());
        // One-slot array for the lambda to write into; null means the download has not arrived
        // yet.
        byte[][] downloaded = new byte[1][];
        notes.downloadBinaryField(id, data -> downloaded[0] = data);
        SdkTestSupport.waitUntil(() -> downloaded[0] != null);
        assertArrayEquals(picture, downloaded[0]);
    }

    @Test
    public void aBulkFileCreatesRowsThatAFilteredRemoveTakesAway() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        // A real file is needed because bulkUpload takes a stream; the header row names the
        // fields, and the two data rows give the count of 2.
        File csv = File.createTempFile("tasks", ".csv");
        Files.write(csv.toPath(), "title,owner\nPack,ops@example.com\nShip,ops@example.com\n".getBytes(StandardCharsets.UTF_8));
        try (FileInputStream in = new FileInputStream(csv)) {
            assertEquals(2, tasks.bulkUpload(in, "csv", IClientObjectType.Operation.CREATE).get("count"));
        }
        assertEquals(List.of("Pack"), values(tasks.search(0, 10, Map.of("title", "Pack"), null), "title"));
        // Removal by filter takes every task with that owner; the count of 0 afterwards shows both
        // uploaded rows went.
        assertTrue(tasks.remove(Map.of("owner", "ops@example.com")));
        assertEquals(Integer.valueOf(0), tasks.getCount(Map.of("owner", "ops@example.com")));
    }

    @Test
    public void aGetByAValueTheKeyFieldCannotHoldIsInvalidInput() throws Exception {
        try {
            // get expects a key value; a title string must be rejected with INVALID_INPUT instead
            // of being looked up.
            session.getClientObjectType("Task").get("release");
            fail("a get by title was taken as a key");
        } catch (JalvaliaException e) {
            assertEquals(EError.INVALID_INPUT, e.getError());
        }
    }

    @Test
    public void anUpdateOfTheKeyFieldIsRefusedNamingItsType() throws Exception {
        for (String type : List.of("Task", "Note")) {
            try {
                // The filter selects id 5 and the new data sets id 1; for Task the expected
                // message is "Invalid Input id for field Task", so the type name ends the text.
                session.getClientObjectType(type).filterUpdate(Map.of("id", 5), Map.of("id", 1));
                fail("an update of the key field was sent");
            } catch (JalvaliaException e) {
                assertEquals("Invalid Input id for field " + type, e.getMessage());
            }
        }
    }

    @Test
    public void theIdentityObjectIsTheUsersProfile() throws Exception {
        assertEquals("Jane D.", session.getIdentityObject().getData().get("display_name"));
    }

    /** A plain object mapped onto the Task type. */
    public static class TaskModel extends BaseModel {
        /**
         * Resolved through Session.getInstance(), so the model works only after the SDK has been
         * initialised.
         */
        private static final String TYPE_NAME = "Task";
        /**
         * Null until save; the test then fetches the record by this id, so save must fill it in.
         */
        private Number id;
        private String title;
        private String owner;

        public TaskModel() {
        }

        @Override
        public IClientObjectType getClientObjectType() {
            try {
                return Session.getInstance().getClientObjectType(TYPE_NAME);
            } catch (JalvaliaException e) {
                // Wrapped unchecked because the overridden method declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void aPlainObjectIsSavedUpdatedCarriedInAParcelAndDeleted() throws Exception {
        IClientObjectType tasks = session.getClientObjectType("Task");
        TaskModel model = new TaskModel();
        model.title = "Review";
        model.owner = "jane@example.com";
        model.save();
        assertEquals("Review", tasks.get(model.id).getData().get("title"));

        model.title = "Review again";
        // update returns true when the changed title was accepted, and the following get reads the
        // new value back.
        assertTrue(model.update());
        assertEquals("Review again", tasks.get(model.id).getData().get("title"));

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from after the written
        // data.
        parcel.setDataPosition(0);
        // CREATOR is declared on BaseModel, yet the cast to TaskModel must succeed, so the parcel
        // has to rebuild the concrete class.
        TaskModel copy = (TaskModel) BaseModel.CREATOR.createFromParcel(parcel);
        assertEquals("Review again", copy.title);

        // The copy carries the id, so deleting it removes the saved record; the search afterwards
        // confirms this.
        copy.delete();
        assertEquals(0, tasks.search(0, 10, Map.of("title", "Review again"), null).size());
    }
}
