/*
 * Value object for one department node in a tree linked by parentId. It carries display order, a
 * primary flag, whether child departments exist, and a member count. Equality and hashing cover
 * every field, and only the member count can change after construction.
 */
package com.dorvitro.messenger.entity;

public class Department {
    private long id;

    private long parentId;

    private String name;

    private int displayOrder;

    private boolean isPrimary;

    private boolean hasDepartments;

    private long memberCount;

    /**
     * Lets equals refuse objects whose class overrides canEqual, so a subclass with extra state is
     * never equal to a plain Department.
     */
    protected boolean canEqual(Object o) {
        return o instanceof Department;
    }

    /**
     * Every field takes part, including memberCount, so two objects for the same department id
     * differ once their counts diverge.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Department)) {
            return false;
        }
        Department other = (Department) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (getId() != other.getId()) {
            return false;
        }
        if (getParentId() != other.getParentId()) {
            return false;
        }
        if (getDisplayOrder() != other.getDisplayOrder()) {
            return false;
        }
        if (isPrimary() != other.isPrimary()) {
            return false;
        }
        if (isHasDepartments() != other.isHasDepartments()) {
            return false;
        }
        if (getMemberCount() != other.getMemberCount()) {
            return false;
        }
        String name = getName();
        String otherName = other.getName();
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        int result = 1;
        long id = getId();
        // A long is folded to an int by XORing its high and low halves; for id = 4294967297 (2^32
        // + 1) the halves are 1 and 1, giving 0.
        result = result * 59 + (int) (id >>> 32 ^ id);
        long parentId = getParentId();
        result = result * 59 + (int) (parentId >>> 32 ^ parentId);
        result = result * 59 + getDisplayOrder();
        // Booleans contribute one of two distinct primes, 79 for true and 97 for false, so a
        // flipped flag changes the hash.
        result = result * 59 + (isPrimary() ? 79 : 97);
        result = result * 59 + (isHasDepartments() ? 79 : 97);
        long memberCount = getMemberCount();
        result = result * 59 + (int) (memberCount >>> 32 ^ memberCount);
        String name = getName();
        // A null name contributes the constant 43 instead of calling hashCode on null.
        result = result * 59 + (name == null ? 43 : name.hashCode());
        return result;
    }

    public String toString() {
        return "Department(id=" + getId() + ", parentId=" + getParentId() + ", name=" + getName() + ", displayOrder=" + getDisplayOrder() + ", isPrimary=" + isPrimary() + ", hasDepartments=" + isHasDepartments() + ", memberCount=" + getMemberCount() + ")";
    }

    public long getId() {
        return this.id;
    }

    public long getParentId() {
        return this.parentId;
    }

    public String getName() {
        return this.name;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public boolean isPrimary() {
        return this.isPrimary;
    }

    public boolean isHasDepartments() {
        return this.hasDepartments;
    }

    public long getMemberCount() {
        return this.memberCount;
    }

    /**
     * memberCount feeds hashCode, so changing it while the object sits in a hash-based set or map
     * key makes the entry unfindable.
     */
    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public Department(long id, long parentId, String name, int displayOrder, boolean isPrimary, boolean hasDepartments, long memberCount) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.displayOrder = displayOrder;
        this.isPrimary = isPrimary;
        this.hasDepartments = hasDepartments;
        this.memberCount = memberCount;
    }
}
