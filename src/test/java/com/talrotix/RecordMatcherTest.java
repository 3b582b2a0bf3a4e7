/*
 * Drives RecordMatcher with filter XML built from a criteria fragment and checks which DVDRec
 * values pass. Each case wraps the fragment in a filter element, parses it with dom4j and calls
 * matches with the shared reasons list. Later assertions can then read the entries a failed match
 * appended. The tests cover title text and regex rules, comma-separated lists, studio choices,
 * audio capabilities, and ticked rating and media types.
 */
package com.talrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.RecordMatcher;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/** The rules of saved filters: each criteria type as the filter editor's panels write it. */
public class RecordMatcherTest
{
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final ArrayList reasons = new ArrayList();

    private static DVDRec rec(String title)
    {
        DVDRec r = new DVDRec();
        r.setTitle(title);
        return r;
    }

    /**
     * The fragment is wrapped in a filter named f; an empty string gives a filter with no criteria
     * at all.
     */
    private boolean matches(String criteria, DVDRec r) throws Exception
    {
        String xml = "<filter name='f'>" + criteria + "</filter>";
        return new RecordMatcher(DocumentHelper.parseText(xml).getRootElement()).matches(r, reasons);
    }

    @Test
    public void titleIsPartOfTitleOrRegex() throws Exception
    {
        // Plain title patterns ignore case: BLADE passes Blade Runner.
        assertTrue(matches("<criteria type='Title'><pattern>BLADE</pattern></criteria>", rec("Blade Runner")));
        assertFalse(matches("<criteria type='Title'><pattern>Alien</pattern></criteria>", rec("Blade Runner")));
        assertTrue("a leading * is the wildcard", matches("<criteria type='Title'><pattern>*runner</pattern></criteria>", rec("Blade Runner")));
        // With regex='1' the pattern is a regular expression whose anchors apply to the title.
        // ^B.*r$ passes Blade Runner, but ^R does not, since the title starts with B.
        assertTrue(matches("<criteria type='Title' regex='1'><pattern>^B.*r$</pattern></criteria>", rec("Blade Runner")));
        assertFalse(matches("<criteria type='Title' regex='1'><pattern>^R</pattern></criteria>", rec("Blade Runner")));
        assertTrue("a rule left empty passes", matches("<criteria type='Title'/>", rec("Blade Runner")));
        assertTrue("no rule passes", matches("", rec("Blade Runner")));
    }

    /**
     * An invalid regex is not treated as a non-match; the PatternSyntaxException propagates out of
     * matches.
     */
    @Test(expected = java.util.regex.PatternSyntaxException.class)
    public void badRegexFailsTheFilter() throws Exception
    {
        matches("<criteria type='Title' regex='1'><pattern>(</pattern></criteria>", rec("X"));
    }

    @Test
    public void commaListsMatchAnyEntry() throws Exception
    {
        DVDRec r = rec("Heat");
        // Actor entries are stored as name...role, each ended by <br>.
        r.setActors("Al Pacino...Vincent<br>Robert De Niro...Neil<br>");
        r.setDirector("Michael Mann");
        r.setLocation("Shelf 2");
        r.setRating("R");
        r.setExtras("Commentary, Deleted scenes");
        // A comma-separated pattern passes when any entry is found, regardless of case. Kilmer
        // alone fails, while de niro finds Robert De Niro.
        assertTrue(matches("<criteria type='Actor'><pattern>Kilmer, de niro</pattern></criteria>", r));
        assertFalse(matches("<criteria type='Actor'><pattern>Kilmer</pattern></criteria>", r));
        assertTrue(matches("<criteria type='Director'><pattern>mann</pattern></criteria>", r));
        assertTrue(matches("<criteria type='Features'><pattern>deleted</pattern></criteria>", r));
        // Location entries are compared whole and without case, so shelf 2 equals Shelf 2.
        assertTrue(matches("<criteria type='Location'><pattern>Shelf 1,shelf 2</pattern></criteria>", r));
        assertFalse("a location matches whole", matches("<criteria type='Location'><pattern>Shelf</pattern></criteria>", r));
        assertTrue(matches("<criteria type='MPAA Rating'><pattern>PG, R</pattern></criteria>", r));
        assertFalse(matches("<criteria type='MPAA Rating'><pattern>PG</pattern></criteria>", r));
        // Neither the passes nor the plain mismatch against rating R added a reason. Only the
        // record that has no rating at all adds one.
        assertEquals(0, reasons.size());
        assertFalse(matches("<criteria type='MPAA Rating'><pattern>PG</pattern></criteria>", rec("Unrated")));
        // Each reason is a String array holding the title and then the cause.
        assertArrayEquals(new String[] {"Unrated", "no MPAA rating"}, (String[]) reasons.get(0));
    }

    @Test
    public void studioIsOneOfTheChosen() throws Exception
    {
        DVDRec r = rec("Heat");
        // The record holds the entity text &amp; plus a trailing space, while the parsed pattern
        // reads Warner & Co. The next assertion expects these to match.
        r.setStudio("Warner &amp; Co ");
        r.setDirector("Michael Mann");
        String two = "<criteria type='Studio'><pattern>Fox</pattern><pattern>Warner &amp; Co</pattern></criteria>";
        assertTrue(matches(two, r));
        assertFalse(matches("<criteria type='Studio'><pattern>Fox</pattern></criteria>", r));
        assertTrue("none chosen passes", matches("<criteria type='Studio'/>", r));
        // the next criteria reads its own entries after the studio count and names
        assertFalse(matches(two + "<criteria type='Director'><pattern>Scott</pattern></criteria>", r));
        // A record without a studio fails any chosen studio list, and "no studio" is recorded as
        // its cause.
        assertFalse(matches(two, rec("No studio")));
        assertEquals("no studio", ((String[]) reasons.get(0))[1]);
    }

    @Test
    public void audioNeedsEveryTickedCapability() throws Exception
    {
        DVDRec r = rec("Heat");
        r.setAudio("English (Dolby Digital 5.1), English (DTS)");
        r.setExtras("Dolby True-HD");
        // The ticks marked 1 are met by the audio text (5.1, DTS) and the extras (Dolby True-HD);
        // thx marked 0 is not required.
        assertTrue(matches("<criteria type='Audio'><dd51>1</dd51><dts>1</dts><dolbytruehd>1</dolbytruehd><thx>0</thx></criteria>", r));
        assertFalse(matches("<criteria type='Audio'><dd51>1</dd51><dd61>1</dd61></criteria>", r));
        assertFalse(matches("<criteria type='Audio'><ddplus>1</ddplus></criteria>", r));
        assertFalse(matches("<criteria type='Audio'><thx>1</thx></criteria>", r));
        // Until the THX flag is set, the thx tick fails, since neither the audio text nor the
        // extras mention THX.
        r.setThx(true);
        assertTrue(matches("<criteria type='Audio'><thx>1</thx></criteria>", r));
    }

    @Test
    public void myRatingAndMediaTypeAreAmongTheTicked() throws Exception
    {
        DVDRec r = rec("Heat");
        // A record whose rating was never set counts as unrated; once it is rated 4, only a ticked
        // four admits it.
        assertTrue("unrated", matches("<criteria type='My Rating'><unrated>1</unrated><five>1</five></criteria>", r));
        r.setMyRating("4");
        assertFalse(matches("<criteria type='My Rating'><unrated>1</unrated><five>1</five></criteria>", r));
        assertTrue(matches("<criteria type='My Rating'><four>1</four></criteria>", r));
        assertTrue("none ticked passes", matches("<criteria type='My Rating'><four>0</four></criteria>", r));
        // A new DVDRec passes the dvd tick, so its default media type counts as DVD.
        assertTrue(matches("<criteria type='Media Type'><dvd>1</dvd></criteria>", r));
        r.setMediaType("Blu-ray");
        assertFalse(matches("<criteria type='Media Type'><dvd>1</dvd><hddvd>1</hddvd></criteria>", r));
        assertTrue(matches("<criteria type='Media Type'><bluray>1</bluray></criteria>", r));
    }
}
