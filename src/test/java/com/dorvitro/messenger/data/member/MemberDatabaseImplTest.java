/*
 * Writes members into one account's store and reads them back by id. It checks that a second write
 * with the same id replaces the first, that the role survives storage, and that another member
 * id's store sees none of them.
 */
package com.dorvitro.messenger.data.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorvitro.entity.MemberRole;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.StoreKeys;
import com.dorvitro.messenger.entity.Member;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MemberDatabaseImplTest {

    private RealmConfiguration account;

    @Before
    public void setUp() throws Exception {
        StoreKeys.prepare(RuntimeEnvironment.getApplication());
        Realm.init(RuntimeEnvironment.getApplication());
        // A random member id means the store starts empty.
        account = RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString());
    }

    @Test
    public void storesMembersWithTheirRoleAndSelectsThemById_perAccount() {
        MemberDatabase database = new MemberDatabaseImpl(account);
        // Member 2 is stored with no role at all.
        database.addAll(Arrays.asList(member("1", "Ann", MemberRole.ADMIN), member("2", "Bo", null)));
        // Writing id 1 again replaces Ann with Anna rather than adding a second member.
        database.addAll(Arrays.asList(member("1", "Anna", MemberRole.ADMIN)));

        // Asking for 1 and 3 returns only 1, because 3 was never stored and 2 was not asked for.
        Set<Member> selected = database.select(new HashSet<>(Arrays.asList("1", "3"))).timeout(5, TimeUnit.SECONDS).blockingGet();
        assertEquals(1, selected.size());
        Member ann = selected.iterator().next();
        assertEquals("Anna", ann.getName());
        assertEquals(MemberRole.ADMIN, ann.getMemberRole());

        MemberDatabase otherAccount = new MemberDatabaseImpl(RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString()));
        assertTrue(otherAccount.select(new HashSet<>(Arrays.asList("1", "2"))).timeout(5, TimeUnit.SECONDS).blockingGet().isEmpty());
    }

    private static Member member(String id, String name, MemberRole role) {
        Member member = new Member();
        member.setId(id);
        member.setName(name);
        member.setMemberRole(role);
        return member;
    }
}
