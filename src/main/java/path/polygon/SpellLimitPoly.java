/*
 * Polygon area that limits spells, built from protobuf data: points come from the proto's poly,
 * and it may list exempt spell types. With no exempt types listed, every spell type is limited;
 * otherwise only unlisted types are.
 */
package path.polygon;

import path.collection.IntHashSet;
import path.protobuf.NavMapDataContent;

public class SpellLimitPoly extends Poly {

    private final IntHashSet unlimitSpellTypes;
    private final boolean isAllSpellLimit;

    public SpellLimitPoly(NavMapDataContent.NavMapData.SpellLimitPolygonProto proto) {
        super(proto.getPoly().getPointList());
        this.isAllSpellLimit = proto.getUnlimitSpellTypeCount() <= 0;
        if (isAllSpellLimit) {
            // Left null here; isSpellLimit checks the flag first, so the set is never read in this
            // case.
            unlimitSpellTypes = null;
        } else {
            unlimitSpellTypes = new IntHashSet();
            for (Integer spellType : proto.getUnlimitSpellTypeList()) {
                unlimitSpellTypes.add(spellType);
            }
        }
    }

    public boolean isSpellLimit(int spellType) {
        if (this.isAllSpellLimit) {
            return true;
        } else {
            return !unlimitSpellTypes.contains(spellType);
        }
    }
}
