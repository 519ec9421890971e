/*
 * Tests the group editor reached from the relation tab's scanner menu, comparing each step with
 * groupsText. groupsText flattens the server's myGroupsUser answer into one string, such as
 * "我的好友:王小乐;哮喘组:hx0002;", with groups and members in server order. The tests create and rename a
 * group, remove members and delete groups. They also check that the default group 我的好友 can neither
 * lose a member by removal nor be deleted, while members of other groups fall back to it.
 */
package com.prilerix.hxpczd.contacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.phone.Phone;

import static org.junit.Assert.assertEquals;

/** Editing contact groups (编辑分组) */
public class GroupTest extends ContactsTestBase {

    /** "name:member,member" for each of owner's groups, as the server lists them */
    private String groupsText(String owner) {
        // Members are joined with commas and each group ends with a semicolon, so an empty group
        // reads as "哮喘组:;".
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : groups(owner)) {
            JsonObject g = e.getAsJsonObject();
            sb.append(g.get("group_name").getAsString()).append(':');
            JsonArray members = g.getAsJsonArray("members");
            for (int i = 0; i < members.size(); i++) {
                sb.append(i > 0 ? "," : "").append(members.get(i).getAsJsonObject().get("name").getAsString());
            }
            sb.append(';');
        }
        return sb.toString();
    }

    private Phone editGroups(String me) {
        Phone p = relation(me);
        p.tap("iv_scanner");
        p.tap("tv_pop_edit_group");
        waitForActivity(p, "EditGroupActivity");
        waitForText(p, "我的好友");
        return p;
    }

    /** A new group with a member (a duplicate name refused), then renamed */
    @Test
    public void createThenRename() {
        register(PATIENT2);
        befriend(PATIENT, DOCTOR);
        befriend(PATIENT2, DOCTOR);
        Phone p = editGroups(DOCTOR);
        p.tap("tv_add_group");
        waitForActivity(p, "AddGroupActivity");
        // The default group's own name is refused as a duplicate before a new name is typed.
        p.type("et_group_name", "我的好友");
        p.tap("tv_save");
        waitForText(p, "该分组已存在");

        p.type("et_group_name", "哮喘组");
        p.tap("tv_add_group_member");
        waitForActivity(p, "AddGroupMemberActivity");
        waitForText(p, "hx0002");
        p.list("lv_group_member_list", rowOf(p, "lv_group_member_list", "hx0002"));
        p.tap("btn_ok");
        waitForActivity(p, "AddGroupActivity");
        waitForText(p, "hx0002");
        p.tap("tv_save");
        waitForText(p, "创建分组成功");
        waitForActivity(p, "EditGroupActivity");
        waitForText(p, "哮喘组");
        // The doctor has two friends in the default group; picking hx0002 for the new group leaves
        // 王小乐 alone in 我的好友.
        assertEquals("我的好友:王小乐;哮喘组:hx0002;", groupsText(DOCTOR));

        p.list("lv_group_list", rowOf(p, "lv_group_list", "哮喘组"));
        waitForActivity(p, "UpdateGroupNameActivity");
        waitForText(p, "hx0002");
        p.type("et_group_name", "重点患者");
        p.tap("tv_save");
        waitForText(p, "修改成功");
        waitForActivity(p, "EditGroupActivity");
        waitForText(p, "重点患者");
        assertEquals("我的好友:王小乐;重点患者:hx0002;", groupsText(DOCTOR));
    }

    /** A member of the default group can't be removed; one of another group goes back to the default */
    @Test
    public void removingMembers() {
        register(PATIENT2);
        befriend(PATIENT, DOCTOR);
        befriend(PATIENT2, DOCTOR);
        // The relationships argument is a JSON array whose items are themselves JSON strings
        // holding relationship_id and recipientType, hence the double escaping.
        call("createGroup", "phone", DOCTOR, "group_name", "哮喘组", "relationships",
                "[\"{\\\"relationship_id\\\":\\\"" + contact(DOCTOR, PATIENT2).get("relationship_id").getAsString()
                        + "\\\",\\\"recipientType\\\":\\\"1\\\"}\"]");
        assertEquals("我的好友:王小乐;哮喘组:hx0002;", groupsText(DOCTOR));
        Phone p = editGroups(DOCTOR);
        p.list("lv_group_list", rowOf(p, "lv_group_list", "我的好友"));
        waitForActivity(p, "UpdateGroupNameActivity");
        waitForText(p, "王小乐");
        // Row 0 is the default group's only member, and its delete is refused with a message.
        p.tapIn("lv_group_list", 0, "iv_delete");
        waitForText(p, "默认组的成员不能删除");
        p.back();

        p.list("lv_group_list", rowOf(p, "lv_group_list", "哮喘组"));
        waitForActivity(p, "UpdateGroupNameActivity");
        waitForText(p, "hx0002");
        p.tapIn("lv_group_list", 0, "iv_delete");
        // The removal first shows as an empty list; after saving, the server has hx0002 back in
        // 我的好友 and 哮喘组 left as an empty group.
        waitForText(p, "lv_group_list ListView (0 rows)");
        p.tap("tv_save");
        waitForText(p, "修改成功");
        assertEquals("我的好友:王小乐,hx0002;哮喘组:;", groupsText(DOCTOR));
    }

    /** The default group can't be deleted; deleting another moves its members to the default */
    @Test
    public void deleteGroup() {
        befriend(DOCTOR, PATIENT);
        call("createGroup", "phone", PATIENT, "group_name", "医生们", "relationships",
                "[\"{\\\"relationship_id\\\":\\\"" + contact(PATIENT, DOCTOR).get("relationship_id").getAsString()
                        + "\\\",\\\"recipientType\\\":\\\"0\\\"}\"]");
        // The patient's only friend starts in the new group, so the default group is empty.
        assertEquals("我的好友:;医生们:张明;", groupsText(PATIENT));
        Phone p = editGroups(PATIENT);
        p.tap("tv_delete_group");
        waitForActivity(p, "DeleteGroupActivity");
        waitForText(p, "医生们");
        // Tapping a row's select icon asks for confirmation; for the default group, confirming
        // ends in a refusal.
        p.tapIn("lv_group_lsit", rowOf(p, "lv_group_lsit", "我的好友"), "iv_item_select_group_member");
        waitForText(p, "是否删除分组我的好友？");
        p.tap("button2");
        waitForText(p, "默认分组不能删除");

        p.tapIn("lv_group_lsit", rowOf(p, "lv_group_lsit", "医生们"), "iv_item_select_group_member");
        p.tap("button2");
        waitForText(p, "删除成功");
        waitForActivity(p, "EditGroupActivity");
        // The deleted group's member is back in the default group, and only that group remains.
        assertEquals("我的好友:张明;", groupsText(PATIENT));
        p.back();
        // Back on the relation tab, the list is rebuilt with the doctor under 我的好友.
        openGroup(p, "我的好友", 1, "张明");
    }
}
