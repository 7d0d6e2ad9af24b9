/*
 * Stores saved chat sessions in a local SQLite database with two tables: one row per session
 * (date, start, stop and connect times, agent name and phone) and one row per message, tied to its
 * session by group_id holding that session's _id. The constructor opens one writable handle that
 * every method shares, so the adapter must stay open until close. Most helpers read the session
 * with the highest _id to find the newest one. A caller inserts a session row first, then later
 * reads it back, updates it and attaches message rows to it. Deleting a session by id removes its
 * messages only when deleteContent is also called with that id.
 */
package net.jallanor.anysupport.addoption.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ChatDBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "chatList.db"; // 데이터 베이스 이름
    private static final String TABLE_NAME = "chatTitle"; // 채팅방 테이블
    private static final String CONTENT_TABLE_NAME = "chatContent"; // 채팅방 컨텐츠 테이블
    private static final String CID = "_id"; // 테이블 아이디
    private static final String DATE = "date"; // 채팅날짜
    private static final String START_TIME = "start_time"; // 채팅 시작 시간
    private static final String STOP_TIME = "stop_time"; // 채팅 종료 시간
    private static final String CONNECT_TIME = "connect_time"; // 채팅 연결 시간
    private static final String AGENT_NAME = "agent_name"; // 상담원 이름
    private static final String AGENT_PHONE = "agent_tel"; // 상담원 핸드폰 번호
    /**
     * Both tables use the same "_id" key name; CID is used for the session table and ID for the
     * message table.
     */
    private static final String ID = "_id"; // 개별 채팅 메시지 아이디
    private static final String CONTENT = "content"; // 내용
    private static final String TIME = "time"; // 채팅 시간
    private static final String FLAG = "flag"; // 채팅 메시지 플래그
    /**
     * Holds the _id of the session row a message belongs to; the CREATE statement declares no
     * foreign key, so the two tables are kept in step only by the delete methods here.
     */
    private static final String GROUP_ID = "group_id"; // 채팅방 번호
    /**
     * Raising this number makes the helper run onUpgrade on existing databases; onCreate runs only
     * when the database file does not exist yet.
     */
    private static final int DB_VERSION = 2; // DB버전 번호
    /**
     * Fresh databases get the agent columns here directly, so the ALTER statements below are
     * needed only for databases created at version 0 or 1.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" + CID + " integer primary key autoincrement, " + DATE + " text not null, " + START_TIME + " text not null, " +
                    STOP_TIME + " text not null, " + CONNECT_TIME + " text not null, " + AGENT_NAME + " text not null, " + AGENT_PHONE + " text not null)";
    /**
     * The DEFAULT '' is required because SQLite cannot add a NOT NULL column without a default to
     * a table that may already hold rows.
     */
    private static final String INSERT_AGENTNAME =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_NAME + " TEXT NOT NULL " + "DEFAULT ''";
    private static final String INSERT_AGENT_PHONE =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_PHONE + " TEXT NOT NULL " + "DEFAULT ''";
    private static final String CONTENT_CREATE_TABLE =
            "CREATE TABLE " + CONTENT_TABLE_NAME + " (" + ID + " integer primary key autoincrement, " + CONTENT + " text not null, " + TIME + " text not null, " +
                    FLAG + " integer not null, " + GROUP_ID + " integer not null)";
    private SQLiteDatabase db;

    /**
     * getWritableDatabase creates the file and runs onCreate or onUpgrade on first open, so schema
     * work happens inside this constructor.
     */
    public ChatDBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.db = getWritableDatabase();
    }
    /**
     * Closes the shared handle and then the helper; any method called afterwards works on a closed
     * database.
     */
    public synchronized void close() {
        this.db.close();
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CONTENT_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through: a version 0 or 1 database gets both agent columns added and then
        // reaches case 2 and stops, while a database already at 2 does nothing.
        switch(oldVersion) {
            case 0:
            case 1:// 채팅 부가기능 업그레이드로 상담원 이름과 번호를 추가
                db.execSQL(INSERT_AGENTNAME);
                db.execSQL(INSERT_AGENT_PHONE);
            case 2:
                break;
        }
        return;
    }

    // 모든 테이블 삭제
    public void dropTables() {
        // Dropping both tables and calling onCreate on the shared handle resets the schema to the
        // current layout with no rows, without changing the stored database version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE_NAME);
        onCreate(db);
    }

    // 데이터 베이스에 제목 추가
    public boolean insertTitle(String date, String start_time, String stop_time, String connect_time, String agent_name, String agent_phone) {
        // Returns false when insert reports failure with -1, for example when a null argument is
        // put into one of the NOT NULL columns.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DATE, date);
        initialValues.put(START_TIME, start_time);
        initialValues.put(STOP_TIME, stop_time);
        initialValues.put(CONNECT_TIME, connect_time);
        initialValues.put(AGENT_NAME, agent_name);
        initialValues.put(AGENT_PHONE, agent_phone);
        return db.insert(TABLE_NAME, null, initialValues) != -1;
    }

    // 모든 제목 가져오기
    public ArrayList<ChatListInfo> getAllTitle() {
        ArrayList<ChatListInfo> infoList = new ArrayList<ChatListInfo>();
        String str_date;
        String str_start_time;
        String str_stop_time;
        String str_connect_time;
        String str_agent_name;
        String str_agent_phone;
        // Sorting by the autoincrement _id ascending returns sessions oldest first.
        Cursor c = db.query(TABLE_NAME, new String[] { CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE }, null, null, null, null, "_id ASC");
        // An empty table skips the loop and yields an empty list; column indexes are looked up
        // once because the projection is the same for every row.
        if (c.moveToFirst()) {
            int id_idx = c.getColumnIndex(CID);
            int date_idx = c.getColumnIndex(DATE);
            int start_time_idx = c.getColumnIndex(START_TIME);
            int stop_time_idx = c.getColumnIndex(STOP_TIME);
            int connect_time_idx = c.getColumnIndex(CONNECT_TIME);
            int agent_name_idx = c.getColumnIndex(AGENT_NAME);
            int agent_phone_idx = c.getColumnIndex(AGENT_PHONE);
            do {
                int id = c.getInt(id_idx);
                str_date = c.getString(date_idx);
                str_start_time = c.getString(start_time_idx);
                str_stop_time = c.getString(stop_time_idx);
                str_connect_time = c.getString(connect_time_idx);
                str_agent_name = c.getString(agent_name_idx);
                str_agent_phone = c.getString(agent_phone_idx);
                infoList.add(new ChatListInfo(id, str_date, str_start_time, str_stop_time, str_connect_time, str_agent_name, str_agent_phone));
            } while (c.moveToNext());
        }

        c.close();
        return infoList;
    }

    // 모든 제목 중 마지막번째 아이디를 리턴
    public int getTitleID() {
        // The last row in ascending _id order has the highest _id, which is the newest session.
        // The table must hold at least one row: on an empty table moveToLast returns false and
        // reading the column throws.
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToLast();
        int id = cursor.getInt(cursor.getColumnIndex(CID));
        cursor.close();
        return id;
    }

    // 모든 제목 중 마지막번째 날짜 리턴
    public String getTitleDate() {
        // Like getTitleID, this getter and the three below each run their own full query and read
        // one column of the newest session, under the same non-empty precondition.
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToLast();
        String date = cursor.getString(cursor.getColumnIndex(DATE));
        cursor.close();
        return date;
    }

    // 모든 제목 중 마지막번째 시작 시간 리턴
    public String getTitleStartTime() {
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToLast();
        String start_time = cursor.getString(cursor.getColumnIndex(START_TIME));
        cursor.close();
        return start_time;
    }

    // 모든 제목 중 마지막번째 상담원 이름 리턴
    public String getTitleAgentName() {
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToLast();
        String agent_name = cursor.getString(cursor.getColumnIndex(AGENT_NAME));
        cursor.close();
        return agent_name;
    }

    // 모든 제목 중 마지막번째 상담원 전번 리턴
    public String getTitleAgentPhone() {
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToLast();
        String agent_phone = cursor.getString(cursor.getColumnIndex(AGENT_PHONE));
        cursor.close();
        return agent_phone;
    }

    // 제목 업데이트
    public boolean updateTitle(ChatListInfo infoList) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DATE, infoList.getDate());
        initialValues.put(START_TIME, infoList.getStartTime());
        initialValues.put(STOP_TIME, infoList.getStopTime());
        initialValues.put(CONNECT_TIME, infoList.getTime());
        initialValues.put(AGENT_NAME, infoList.getAgentName());
        initialValues.put(AGENT_PHONE, infoList.getAgentPhone());
        // The row to change is chosen only by the id carried in the ChatListInfo; the method
        // returns true only when at least one row was updated.
        String[] whereArgs = { Integer.toString(infoList.getId()) };
        return db.update(TABLE_NAME, initialValues, "_id=?", whereArgs) > 0;
    }

    // 해당 제목 삭제
    public boolean deleteTitle(int List_id) {
        String[] whereArgs = { Integer.toString(List_id) };
        // Only the session row is deleted; its message rows stay until deleteContent runs with the
        // same id.
        return db.delete(TABLE_NAME, "_id=?", whereArgs) > 0;
    }

    // 모든 제목 삭제
    public boolean deleteAllTitle() {
        // Leaves the message table untouched; returns false when the table was already empty.
        return db.delete(TABLE_NAME, null, null) > 0;
    }


    // 모든 제목 중 첫번째 제목과 해당 번호의 내용을 삭제
    public int deleteFirstTitleNContent() {
        // The first row in ascending _id order is the oldest session. It and every message whose
        // group_id equals its _id are deleted, and that id is returned. A non-empty table is
        // required, since moveToFirst on no rows leaves nothing to read.
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        cursor.moveToFirst();
        int id = cursor.getInt(cursor.getColumnIndex(CID));
        cursor.close();
        deleteTitle(id);
        deleteContent(id);
        return id;
    }

    // 데이터 갯수
    public int getCount() {
        // Loads the whole session table just to count its rows; the result counts sessions only,
        // not messages.
        Cursor cursor = db.query(TABLE_NAME, new String[] {CID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        int value =  cursor.getCount();
        cursor.close();
        return value;
    }

    // 데이터 베이스에 채팅 내용 추가
    public boolean insertContent(String content, String time, int flag) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CONTENT, content);
        initialValues.put(TIME, time);
        initialValues.put(FLAG, flag);
        // The message is filed under the newest session through getTitleID, so a session row must
        // already exist; otherwise that lookup throws before anything is inserted.
        initialValues.put(GROUP_ID, getTitleID());
        return db.insert(CONTENT_TABLE_NAME, null, initialValues) != -1;
    }

    // 리스트로 채팅 내용을 데이터 베이스에 추가
    public boolean insertAllContent(ArrayList<ChatContentListInfo> contentList) {
        // getTitleID is queried again for each item, and every item lands in the same newest
        // session. Insert results are ignored, so the method returns true even for an empty list.
        for(int i = 0; i < contentList.size(); i++) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(CONTENT, contentList.get(i).getContent());
            initialValues.put(TIME, contentList.get(i).getTime());
            initialValues.put(FLAG, contentList.get(i).getFlag());
            initialValues.put(GROUP_ID, getTitleID());
            db.insert(CONTENT_TABLE_NAME, null, initialValues);
        }

        return true;
    }

    // 데이터 베이스 모든 채팅 내용정보를 리스트로 받음
    public ArrayList<ChatContentListInfo> getAllContent() {

        ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
        String str_content;
        String str_time;
        int int_flag;
        int int_group_id;
        // Returns messages from every session in insertion order; each item's group_id tells which
        // session it came from.
        Cursor c = db.query(CONTENT_TABLE_NAME, new String[] { ID, CONTENT, TIME, FLAG, GROUP_ID }, null, null, null, null, "_id ASC");
        if (c.moveToFirst()) {
            int id_idx = c.getColumnIndex(ID);
            int content_idx = c.getColumnIndex(CONTENT);
            int time_idx = c.getColumnIndex(TIME);
            int flag_idx = c.getColumnIndex(FLAG);
            int group_id_idx = c.getColumnIndex(GROUP_ID);
            do {
                int id = c.getInt(id_idx);
                str_content = c.getString(content_idx);
                str_time = c.getString(time_idx);
                int_flag = c.getInt(flag_idx);
                int_group_id = c.getInt(group_id_idx);
                contentList.add(new ChatContentListInfo(id, str_content, str_time, int_flag, int_group_id));
            } while (c.moveToNext());
        }

        c.close();
        return contentList;
    }

    // 선택한 그룹번호의 채팅 메시지 리스트
    public ArrayList<ChatContentListInfo> getCurrentContent(int List_id) {

        ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
        String str_content;
        String str_time;
        int int_flag;
        int int_group_id;
        // The id is bound as a string, and SQLite converts it to match the integer group_id
        // column, so the comparison works as a number.
        String[] whereArgs = { Integer.toString(List_id) };
        Cursor c = db.query(CONTENT_TABLE_NAME, new String[] { ID, CONTENT, TIME, FLAG, GROUP_ID }, "group_id=?", whereArgs, null, null, "_id ASC");
        if (c.moveToFirst()) {
            int id_idx = c.getColumnIndex(ID);
            int content_idx = c.getColumnIndex(CONTENT);
            int time_idx = c.getColumnIndex(TIME);
            int flag_idx = c.getColumnIndex(FLAG);
            int group_id_idx = c.getColumnIndex(GROUP_ID);
            do {
                int id = c.getInt(id_idx);
                str_content = c.getString(content_idx);
                str_time = c.getString(time_idx);
                int_flag = c.getInt(flag_idx);
                int_group_id = c.getInt(group_id_idx);
                contentList.add(new ChatContentListInfo(id, str_content, str_time, int_flag, int_group_id));
            } while (c.moveToNext());
        }

        c.close();
        return contentList;
    }

    /**
     * Updates the message row whose _id equals the item's ID and rewrites all four fields,
     * group_id included, so it can also move a message to another session.
     */
    public boolean updateContent(ChatContentListInfo contentList) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CONTENT, contentList.getContent());
        initialValues.put(TIME, contentList.getTime());
        initialValues.put(FLAG, contentList.getFlag());
        initialValues.put(GROUP_ID, contentList.getGroupID());
        String[] whereArgs = { Integer.toString(contentList.getID()) };
        return db.update(CONTENT_TABLE_NAME, initialValues, "_id=?", whereArgs) > 0;
    }

    // 해당 제목의 내용을 삭제
    public boolean deleteContent(int List_id) {
        String[] whereArgs = { Integer.toString(List_id) };
        // Matches on group_id, not _id: List_id is a session id, and all of that session's
        // messages are removed. Returns false when the session had none.
        return db.delete(CONTENT_TABLE_NAME, "group_id=?", whereArgs) > 0;
    }

    //모든 채팅 메시지 내용 삭제
    public boolean deleteAllContent() {
        // Clears the messages of every session while keeping all session rows.
        return db.delete(CONTENT_TABLE_NAME, null, null) > 0;
    }
}
