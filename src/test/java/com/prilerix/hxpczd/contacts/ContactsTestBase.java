package com.prilerix.hxpczd.contacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilerix.hxpczd.AppTestBase;


import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/**
 * Contacts tests: the relation tab's 新朋友 list and what it leads to. The other side of a request is prepared or
 * checked through the stand-in server's own endpoints.
 */
public abstract class ContactsTestBase extends AppTestBase {

    protected static final String DOCTOR2 = "13800000002";
    protected static final String PATIENT2 = "13900000002";


    /** Registers an account (password 123456) */
    protected void register(String phone) {
        assertEquals("0", call("register", "phone", phone, "password", PASSWORD).get("result").getAsString());
    }


    /** The relationship id of from's request in to's 新朋友 list */
    protected String request(String to, String from) {
        for (JsonElement e : call("newMyDoctorsOrPatients", "phone", to).getAsJsonArray("list")) {
            if (from.equals(e.getAsJsonObject().get("originator").getAsString())) {
                return e.getAsJsonObject().get("relationship_id").getAsString();
            }
        }
        throw new AssertionError("no request from " + from + " to " + to);
    }

    /** The contact row of friend in me's list as the server gives it, or null */
    protected JsonObject contact(String me, String friend) {
        for (JsonElement e : call("myDoctorsOrPatients", "phone", me).getAsJsonArray("list")) {
            if (friend.equals(e.getAsJsonObject().get("recipient").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** me's groups with their members, as myGroupsUser gives them */
    protected JsonArray groups(String me) {
        return call("myGroupsUser", "phone", me).getAsJsonArray("groupMembers");
    }

    /** The number of the row of list listId (as the screen shows it) whose texts contain text */
    protected int rowOf(Phone p, String listId, String text) {
        int depth = -1;
        for (String line : p.screen().split("\n")) {
            String t = line.trim();
            int d = line.length() - t.length();
            if (depth < 0) {
                depth = t.startsWith(listId + " ") ? d : -1;
            } else if (d <= depth) {
                break;
            } else if (t.startsWith("[") && t.contains(text)) {
                return Integer.parseInt(t.substring(1, t.indexOf(']')));
            }
        }
        throw new AssertionError("no row with " + text + " in " + listId + "\n" + p.screen());
    }

    /** Opens (or closes) the group of the relation tab's list that has this name */
    protected void tapGroup(Phone p, String name) {
        p.list("explistview", rowOf(p, "explistview", "] " + name + " | "));
    }

    /**
     * Once the relation tab's list shows the group with that many members, opens it until text shows (each answer
     * of the server rebuilds the list with its groups closed, as a user sees it)
     */
    protected void openGroup(Phone p, String name, int members, String text) {
        waitForText(p, "] " + name + " | " + members);
        for (int i = 0; i < 5 && !p.screen().contains(text); i++) {
            tapGroup(p, name);
            p.waitFor(text, 1);
        }
        waitForText(p, text);
    }

    /** Logs in and opens the relation tab (its 好友 list) */
    protected Phone relation(String phone) {
        Phone p = login(phone, PASSWORD);
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        p.waitSeconds(0.5);
        return p;
    }

    /** Logs out through Mine → 退出 (back to the main screen first) and logs in as phone on its relation tab */
    protected Phone switchTo(Phone p, String phone) {
        while (!p.current().getClass().getSimpleName().equals("MainActivity")) {
            p.current().finish();
            p.settle();
        }
        p.tap("tv_main_mine");
        p.waitSeconds(0.3);
        closeGuides(p);
        p.tap("ll_exit");
        p.tap("button2");
        waitForActivity(p, "LoginActivity");
        p.type("et_login_phone", phone);
        p.type("et_login_password", PASSWORD);
        p.tap("btn_login");
        waitForActivity(p, "MainActivity");
        p.tap("tv_main_relation");
        p.waitSeconds(0.5);
        closeGuides(p);
        p.waitSeconds(0.5);
        return p;
    }
}
