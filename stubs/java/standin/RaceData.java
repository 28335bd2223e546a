// Stand-in for the app's results service, used by the tests and the start on this machine.
// The data set behind it: events, heats, categories and entrants with their chip readings, read
// from races.json; the entrants are built deterministically from the people table and each
// event's seed fields, then ranked.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

final class RaceData {

    /** Hebrew letters and the Latin codes the app's convert() sends for them, position by position. */
    static final String HEBREW = "אבגדהוזחטיכלמנסעפצקרשתןםץךף";
    static final String CODES = "abcdefghijklmnopqrstuvwxyzA";

    static final class Organizer {
        int id;
        int current;
    }

    static final class Club {
        int symbol;
        String name;
    }

    static final class Heat {
        int Rolls;
        String description;
        String TimeStart;
        JsonArray splits; // [step, name, nominal seconds from the start], the last one is the finish
    }

    static final class Category {
        int section;
        String name;
        int Rolls;
        String sex;
        int[] ages = {0, 99};
    }

    static final class Event {
        int comp, organizer, union, access, OnStart, showImages, showVideos, showPersonal, isTriathlon, T1_T2,
                showLeaders, EbikeFirst = 1, EswimFirst = 1, SplitsPersonal, tracking, entrants, firstBib, firstPerson;
        String description, DBname = "", date, Field7 = "", Type, thinning = "[]";
        List<Heat> heats;
        List<Category> categories;
        transient List<Entrant> list = new ArrayList<>();

        int year() {
            return Integer.parseInt(date.substring(0, 4));
        }

        /** The date as the app shows it, dd/MM/yyyy. */
        String shownDate() {
            return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
        }

        Heat heat(int rolls) {
            return heats.stream().filter(h -> h.Rolls == rolls).findFirst().orElse(null);
        }
    }

    static final class Reading {
        final int step;
        final String name;
        final long at;

        Reading(int step, String name, long at) {
            this.step = step;
            this.name = name;
            this.at = at;
        }
    }

    static final class Entrant {
        Event ev;
        Heat heat;
        Category cat;
        int number, birth, aguda, sectionPlace, rollPlaceSex;
        String fname, pname, sex, club, lang, img = "", video = "", bstart = "", tracking = "";
        long gun, end = -1;
        final List<Reading> readings = new ArrayList<>();

        boolean finished() {
            return end >= 0;
        }

        long result() {
            return end - gun;
        }

        int section() {
            return cat == null ? 0 : cat.section;
        }

        /** The first reading of a step, or -1. */
        long first(int step) {
            return readings.stream().filter(r -> r.step == step).mapToLong(r -> r.at).min().orElse(-1);
        }
    }

    /** Result order: by heat, then finishers by result (gun to finish), then the rest; ties by bib. */
    static final Comparator<Entrant> RESULT_ORDER = Comparator.<Entrant>comparingInt(n -> n.heat.Rolls)
            .thenComparingLong(n -> n.finished() ? n.result() : Long.MAX_VALUE).thenComparingInt(n -> n.number);

    /** Events newest first, by date and then by number. */
    static final Comparator<Event> NEWEST_FIRST = Comparator.comparing((Event e) -> e.date).thenComparingInt(e -> e.comp).reversed();

    List<Organizer> organizers;
    List<Club> clubs;
    JsonArray people; // [first name, last name, sex, birth year, club index]
    List<Event> events;

    static RaceData load(Path dir) throws IOException {
        String json = new String(Files.readAllBytes(dir.resolve("races.json")), StandardCharsets.UTF_8);
        RaceData data = new Gson().fromJson(json, RaceData.class);
        data.events.forEach(data::enter);
        return data;
    }

    /** Builds an event's entrants from the people table and the event's seed, then ranks them. */
    private void enter(Event e) {
        for (int i = 0; i < e.entrants; i++) {
            JsonArray p = people.get((e.firstPerson + i) % people.size()).getAsJsonArray();
            Entrant n = new Entrant();
            n.ev = e;
            n.number = e.firstBib + i;
            n.fname = p.get(0).getAsString();
            n.pname = p.get(1).getAsString();
            n.sex = p.get(2).getAsString();
            n.birth = p.get(3).getAsInt();
            Club club = clubs.get(p.get(4).getAsInt());
            n.club = club.name;
            n.aguda = club.symbol;
            n.lang = HEBREW.indexOf(n.fname.charAt(0)) >= 0 ? "H" : "E";
            n.heat = e.heats.get(i % e.heats.size());
            int age = e.year() - n.birth;
            n.cat = e.categories.stream()
                    .filter(c -> c.Rolls == n.heat.Rolls && c.sex.equals(n.sex) && age >= c.ages[0] && age <= c.ages[1])
                    .findFirst().orElse(null);
            Random random = new Random(e.comp * 1000L + i);
            n.gun = time(n.heat.TimeStart);
            long t = n.gun;
            if (e.SplitsPersonal == 1) {
                t += 10L * random.nextInt(9000);
                n.bstart = clock(t);
            }
            boolean finisher = i % 7 != 5;
            double pace = (0.85 + 0.35 * random.nextDouble()) * (n.sex.equals("F") ? 1.08 : 1.0);
            long before = 0;
            for (int k = 0; k < n.heat.splits.size(); k++) {
                JsonArray split = n.heat.splits.get(k).getAsJsonArray();
                long at = split.get(2).getAsLong();
                t += 10 * Math.round((at - before) * 100 * pace * (0.9 + 0.2 * random.nextDouble()));
                before = at;
                if (!finisher && k >= n.heat.splits.size() / 2) {
                    break;
                }
                n.readings.add(new Reading(split.get(0).getAsInt(), split.get(1).getAsString(), t));
            }
            if (finisher) {
                n.end = t;
            }
            if (!e.thinning.equals("[]") && i % 4 == 1) { // a second mat reading 25 s later, for the thinning list
                int step = Integer.parseInt(e.thinning.replaceAll("[\\[\\] ]", "").split(",")[0]);
                long at = n.first(step);
                if (at >= 0) {
                    n.readings.add(new Reading(step, n.readings.stream().filter(r -> r.step == step).findFirst().get().name, at + 25000));
                }
            }
            n.readings.sort(Comparator.comparingLong(r -> r.at));
            if (e.showImages == 1 && i % 3 == 0) {
                n.img = n.number + ".png";
            }
            if (e.showVideos == 1 && finisher && i % 2 == 0) {
                n.video = n.number + ".mp4";
            }
            if (e.tracking == 1) {
                n.tracking = "1";
            }
            e.list.add(n);
        }
        Map<String, Integer> places = new HashMap<>();
        for (Entrant n : finishers(e.list)) {
            n.rollPlaceSex = places.merge(n.heat.Rolls + n.sex, 1, Integer::sum);
            n.sectionPlace = n.cat == null ? 0 : places.merge("section" + n.cat.section, 1, Integer::sum);
        }
    }

    // ---- look-ups used by the answers ----

    Event event(int comp) {
        return events.stream().filter(e -> e.comp == comp).findFirst().orElse(null);
    }

    /** An event's row and, when it is joined, its partner's row (the partner's own union is 0). */
    List<Event> withPartner(Event e) {
        List<Event> rows = new ArrayList<>();
        if (e != null) {
            rows.add(e);
            Event other = e.union > 0 ? event(e.union) : null;
            if (other != null) {
                rows.add(other);
            }
        }
        return rows;
    }

    /** True for the second half of a joined pair: it travels with the event that names it. */
    boolean isPartner(Event e) {
        return events.stream().anyMatch(o -> o.union == e.comp);
    }

    Organizer organizer(int id) {
        return organizers.stream().filter(o -> o.id == id).findFirst().orElse(organizers.get(0));
    }

    /** The organizer's events, each joined pair counted once, newest first. */
    List<Event> listed(int organizer) {
        return events.stream()
                .filter(e -> (organizer == 0 || e.organizer == organizer) && !isPartner(e))
                .sorted(NEWEST_FIRST)
                .collect(Collectors.toList());
    }

    /** The entrants of comp and, when comp2 names another event, of comp2 too. */
    List<Entrant> entrants(int comp, int comp2) {
        List<Entrant> all = new ArrayList<>();
        Event e = event(comp);
        if (e != null) {
            all.addAll(e.list);
        }
        Event other = comp2 > 0 && comp2 != comp ? event(comp2) : null;
        if (other != null) {
            all.addAll(other.list);
        }
        return all;
    }

    static List<Entrant> finishers(List<Entrant> list) {
        return list.stream().filter(Entrant::finished).sorted(RESULT_ORDER).collect(Collectors.toList());
    }

    Entrant entrant(int comp, int number) {
        Event e = event(comp);
        return e == null ? null : e.list.stream().filter(n -> n.number == number).findFirst().orElse(null);
    }

    /** The swim, bike and run places of a triathlete among the finishers of the category. */
    String triPlaces(Entrant n) {
        if (!n.finished()) {
            return "0,0,0";
        }
        List<Entrant> rivals = finishers(n.ev.list).stream().filter(o -> o.section() == n.section()).collect(Collectors.toList());
        StringBuilder places = new StringBuilder();
        for (int leg = 0; leg < 3; leg++) {
            final int l = leg;
            long mine = leg(n, l);
            places.append(leg == 0 ? "" : ",").append(1 + rivals.stream().filter(o -> leg(o, l) < mine).count());
        }
        return places.toString();
    }

    private static long leg(Entrant n, int leg) {
        long[] from = {n.gun, n.first(2), n.first(4)};
        long[] to = {n.first(1), n.first(3), n.end};
        return from[leg] < 0 || to[leg] < 0 ? Long.MAX_VALUE : to[leg] - from[leg];
    }

    // ---- text helpers ----

    /** "HH:MM:SS.cc" to milliseconds from midnight. */
    static long time(String clock) {
        return ((Long.parseLong(clock.substring(0, 2)) * 60 + Long.parseLong(clock.substring(3, 5))) * 60
                + Long.parseLong(clock.substring(6, 8))) * 1000 + Long.parseLong(clock.substring(9, 11)) * 10;
    }

    /** Milliseconds from midnight to a time of day, "HH:MM:SS.cc". */
    static String clock(long ms) {
        return String.format("%02d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms / 10 % 100);
    }

    /** A duration as a result, "HH:MM:SS", hundredths rounded up as the app rounds them. */
    static String result(long ms) {
        long s = (ms + 999) / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Hebrew letter codes (convert()) back to Hebrew letters; "blankblank" is a blank. */
    static String hebrew(String codes) {
        StringBuilder out = new StringBuilder();
        for (char c : codes.replace("blankblank", " ").toCharArray()) {
            int i = CODES.indexOf(c);
            out.append(i >= 0 ? HEBREW.charAt(i) : c);
        }
        return out.toString();
    }

    /** Keeps only what the app's encoder keeps (Hebrew letters, or Latin letters; digits and blanks), lower case, blanks collapsed. */
    static String fold(String text, boolean hebrew) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            boolean keep = hebrew ? HEBREW.indexOf(c) >= 0 : (c < 128 && Character.isLetter(c));
            if (keep || Character.isDigit(c) || c == ' ') {
                out.append(Character.toLowerCase(c));
            }
        }
        return out.toString().trim().replaceAll(" +", " ");
    }
}
