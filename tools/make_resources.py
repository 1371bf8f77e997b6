#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the map data (in the order MapData.read
reads it), the monster table (in the order Monster.read reads it), the glyph metrics of the font
"Micro" (in the order BitmapFont.loadFont reads them), and blank placeholder images for the font
sheet and the icon sheets."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def ints(*values):
    return b"".join(struct.pack(">i", v) for v in values)


def png(width, height, rgba):
    raw = b"".join(b"\0" + bytes(rgba) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def map_data(name, battle_map, width, height, line_of_sight, generated=None, tiles=None, towns=(), temples=(),
             nodes=(), shops=(), encounters=(), places=()):
    """generated is (seed, spawnRate, style); otherwise tiles holds the rows."""
    out = utf(name) + ints(battle_map, width, height, 0, 16) + struct.pack(">??", line_of_sight, generated is not None)
    if generated:
        out += struct.pack(">qii", *generated)
    else:
        out += b"".join(bytes(row) for row in tiles)
    out += ints(len(towns))
    for x, y, town, label, group, index in towns:
        out += ints(x, y) + utf(town) + utf(label) + struct.pack(">bb", group, index)
    out += ints(len(temples))
    for x, y, price, group, index in temples:
        out += ints(x, y, price) + struct.pack(">bb", group, index)
    out += ints(len(nodes))
    for x, y, label, to_x, to_y, map_id, tier, group, index in nodes:
        out += ints(x, y) + utf(label) + ints(to_x, to_y, map_id, tier) + struct.pack(">bb", group, index)
    out += ints(len(shops))
    for x, y, shop_type, tier, cost_bonus, group, index in shops:
        out += ints(x, y, shop_type, tier, cost_bonus) + struct.pack(">bb", group, index)
    out += ints(len(encounters))
    for enc_id, x, y, gold, label, group, index, monsters, items in encounters:
        out += struct.pack(">b", enc_id) + ints(x, y, gold) + utf(label) + struct.pack(">bb", group, index)
        out += ints(len(monsters), *monsters) + ints(len(items), *items)
    out += ints(len(places))
    for x, y, label, group, index in places:
        out += ints(x, y) + utf(label) + struct.pack(">bb", group, index)
    return out


def main():
    # Terrain: 0 grass, 1 forest, 2 water, 3 mountain, 4 road, 5 wall, 6 floor, 7 sand.
    # Map 0, stored tiles 12x10: a walled ruin with its gate on the left. The title screen shows it.
    ruin = [[5] * 12] + [[5] + [6] * 10 + [5] for _ in range(8)] + [[5] * 12]
    ruin[6][0] = 6
    write("map0.bin", map_data(
        "Ruin", 3, 12, 10, True, tiles=ruin,
        nodes=[(1, 6, "The gate leads back to the open land. Leave?", 11, 12, 1, 0, 0, 4)],
        shops=[(8, 2, 2, 0, 0, 0, 5)],
        places=[(9, 7, "Old banners hang from the broken walls.", 2, 4)]))
    # Map 1, generated open land 32x24 (style 0), where a new game starts: its road runs along
    # row 12 and column 16.
    write("map1.bin", map_data(
        "Greenvale", 3, 32, 24, False, generated=(1234, 8, 0),
        towns=[(18, 12, "Ashford", "A quiet town of farmers and traders.", 0, 3)],
        temples=[(16, 14, 10, 0, 5)],
        nodes=[(20, 12, "A dark cave leads down into the hills. Enter it?", 10, 8, 2, 2, 0, 4),
               (12, 12, "An old walled ruin stands here. Enter it?", 2, 6, 0, 1, 1, 4)],
        shops=[(16, 10, 1, 0, 0, 0, 5)],
        encounters=[(1, 16, 8, 15, "Goblins block the road!", 0, 2, [1, 1], [3])],
        places=[(14, 12, "An old map is carved into a stone here.", 2, 4)]))
    # Map 2, generated cave 20x14 (style 1): its clear floor runs along row 7 and column 10.
    write("map2.bin", map_data(
        "Cave", 4, 20, 14, True, generated=(42, 12, 1),
        nodes=[(10, 6, "Daylight shines in from above. Leave the cave?", 21, 12, 1, 0, 0, 4)],
        encounters=[(2, 15, 7, 25, "A skeleton rises from the bones!", 1, 2, [3], [7])]))
    # Maps 3 and 4, the 7x6 battle terrains.
    write("map3.bin", map_data("Field", 0, 7, 6, False, tiles=[[0] * 7 for _ in range(6)]))
    write("map4.bin", map_data("Cave floor", 0, 7, 6, False, tiles=[[6] * 7 for _ in range(6)]))

    # Monsters: name, type, race, size, element, growth, hp, mp, melee min and max, magic min and
    # max, experience, evade, armor class, to-hit bonus.
    monsters = [("Rat", 3, 8, 5, 0, 0, 3, 0, 1, 2, 0, 0, 5, 0, 8, 0),
                ("Goblin", 5, 10, 10, 0, 0, 5, 0, 1, 3, 0, 0, 10, 0, 10, 1),
                ("Kobold Shaman", 3, 10, 12, 0, 0, 4, 4, 1, 2, 1, 4, 12, 0, 10, 1),
                ("Skeleton", 10, 12, 20, 0, 0, 8, 0, 1, 5, 0, 0, 20, 0, 11, 2),
                ("Wolf", 6, 10, 15, 0, 0, 6, 0, 1, 4, 0, 0, 15, 0, 11, 2)]
    out = b""
    for name, *values in monsters:
        out += utf(name) + struct.pack(">bbbbb", *values[:5]) + ints(*values[5:])
    write("monsters.bin", out)

    # Font "Micro": printable ASCII, each glyph 4 pixels wide and 6 high in one row.
    glyphs = range(32, 127)
    out = ints(len(glyphs))
    for i, c in enumerate(glyphs):
        out += struct.pack(">H", c) + ints(i * 4, i * 4 + 3, 0, 5)
    write("Micro.font", out)
    write("fontMicro.png", png(len(glyphs) * 4, 6, (0, 0, 0, 0)))
    for sheet in range(7):
        write("icons%d.png" % sheet, png(16 * 8, 16, (200, 200, 200, 255)))


if __name__ == "__main__":
    main()
