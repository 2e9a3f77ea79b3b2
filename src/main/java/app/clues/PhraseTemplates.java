/*
 * Holds the numbered phrase patterns used to word clue descriptions; each array position is a
 * template id, and %1, %2 and %3 mark the arguments. Ids 1..7 cover centuries and eras, ids 9..43
 * cover books, films, music, artworks and locations, ids 44..64 cover a person's roles, ids 65..88
 * cover fictional characters, ids 89..103 cover places, and ids 104..120 cover codes and numbers.
 * Position 0 is null, so valid ids run from 1 to 120.
 */
package app.clues;

/**
 * The interface declares only a constant, so implementing classes can refer to templates without
 * qualifying it.
 */
public interface PhraseTemplates {

    /**
     * Inserting or removing an entry shifts every later id, so new patterns belong at the end.
     * Placeholders are numbered rather than positional: 9, 13 and 34 put %2 before %1, 33 uses
     * only %2, and 65 uses none. Ids 8 and 46 share "%1 %2", and 13 and 34 are identical. Ordinal
     * suffixes are written into the patterns, so callers pick the matching id; for example, with
     * 21 as %1, id 3 reads "21st century". As an interface field, the array is implicitly public
     * static final, but its elements can still be replaced.
     */
    TemplateFormatter[] templates = {
            null,                                                                                 // 0
            new TemplateFormatter("%1th century"),                                                // 1
            new TemplateFormatter("the %1th century"),                                            // 2
            new TemplateFormatter("%1st century"),                                                // 3
            new TemplateFormatter("%1nd century"),                                                // 4
            new TemplateFormatter("%1rd century"),                                                // 5
            new TemplateFormatter("%1 BC"),                                                       // 6
            new TemplateFormatter("%1 AD"),                                                       // 7
            new TemplateFormatter("%1 %2"),                                                       // 8
            new TemplateFormatter("%2 written in %1"),                                            // 9

            new TemplateFormatter("%1 written by %2"),                                           // 10
            new TemplateFormatter("%1, part of the %2 book series"),                             // 11
            new TemplateFormatter("%1, which includes %2"),                                      // 12

            new TemplateFormatter("%2 released in %1"),                                          // 13
            new TemplateFormatter("%1 starring %2"),                                             // 14
            new TemplateFormatter("%1 presented by %2"),                                         // 15
            new TemplateFormatter("%1 voiced by %2"),                                            // 16
            new TemplateFormatter("%1 produced by %2"),                                          // 17
            new TemplateFormatter("%1 directed by %2"),                                          // 18

            new TemplateFormatter("%1, includes the song %2"),                                   // 19
            new TemplateFormatter("%1, screenplay written by %2"),                               // 20
            new TemplateFormatter("%1, music composed by %2"),                                   // 21
            new TemplateFormatter("%1, which features the fictional character %2"),              // 22
            new TemplateFormatter("%1, includes %2"),                                            // 23

            new TemplateFormatter("%1 that performed %2"),                                       // 24
            new TemplateFormatter("%1 from %2"),                                                 // 25
            new TemplateFormatter("%1 with %2 as a member"),                                     // 26
            new TemplateFormatter("%1 with %2 as a former member"),                              // 27
            new TemplateFormatter("%1 released by %2"),                                          // 28
            new TemplateFormatter("%1 that includes the song %2"),                               // 29
            new TemplateFormatter("%1 sung by %2"),                                              // 30
            new TemplateFormatter("%1 performed by %2"),                                         // 31
            new TemplateFormatter("%1 from the album %2"),                                       // 32
            new TemplateFormatter("theme song of %2"),                                           // 33
            new TemplateFormatter("%2 released in %1"),                                          // 34

            new TemplateFormatter("%1 by %2"),                                                   // 35
            new TemplateFormatter("%1, painted by %2"),                                          // 36
            new TemplateFormatter("%1, sculptured by %2"),                                       // 37
            new TemplateFormatter("%1 located in %2"),                                           // 38
            new TemplateFormatter("%1 located in the %2"),                                       // 39
            new TemplateFormatter("%1 by %2, located in %3"),                                    // 40
            new TemplateFormatter("%1 by %2, located in the %3"),                                // 41
            new TemplateFormatter("%1, painted by %2, located in %3"),                           // 42
            new TemplateFormatter("%1, painted by %2, located in the %3"),                       // 43

            new TemplateFormatter("born %1"),                                                    // 44
            new TemplateFormatter("died %1"),                                                    // 45
            new TemplateFormatter("%1 %2"),                                                      // 46
            new TemplateFormatter("starred in %1"),                                              // 47
            new TemplateFormatter("presented %1"),                                               // 48
            new TemplateFormatter("voiced %1"),                                                  // 49
            new TemplateFormatter("directed %1"),                                                // 50
            new TemplateFormatter("produced the film %1"),                                       // 51
            new TemplateFormatter("wrote the screenplay for %1"),                                // 52
            new TemplateFormatter("who portrayed the fictional character %1"),                   // 53
            new TemplateFormatter("made the album %1"),                                          // 54
            new TemplateFormatter("wrote the song %1"),                                          // 55
            new TemplateFormatter("sang the song %1"),                                           // 56
            new TemplateFormatter("played the musical piece %1"),                                // 57
            new TemplateFormatter("wrote the music for %1"),                                     // 58
            new TemplateFormatter("a member of %1"),                                             // 59
            new TemplateFormatter("a former member of %1"),                                      // 60
            new TemplateFormatter("wrote %1"),                                                   // 61
            new TemplateFormatter("who created the fictional character %1"),                     // 62
            new TemplateFormatter("who painted %1"),                                             // 63
            new TemplateFormatter("who sculptured %1"),                                          // 64
            new TemplateFormatter("fictional character"),                                        // 65
            new TemplateFormatter("fictional character created by %1"),                          // 66
            new TemplateFormatter("fictional character portrayed by %1"),                        // 67
            new TemplateFormatter("fictional character from the comic %1"),                      // 68
            new TemplateFormatter("fictional character from the book %1"),                       // 69
            new TemplateFormatter("fictional character from the movie %1"),                      // 70
            new TemplateFormatter("fictional character from the TV program %1"),                 // 71
            new TemplateFormatter("fictional character who appeared in %1"),                     // 72
            new TemplateFormatter("fictional character who appeared with %1"),                   // 73
            new TemplateFormatter("fictional character who first appeared in %1"),               // 74
            new TemplateFormatter("fictional character who last appeared in %1"),                // 75
            new TemplateFormatter("fictional character created in %1"),                          // 76

            new TemplateFormatter("fictional %1"),                                                   // 77
            new TemplateFormatter("fictional %1 created by %2"),                                     // 78
            new TemplateFormatter("fictional %1 portrayed by %2"),                                   // 79
            new TemplateFormatter("fictional %1 from the comic %2"),                                 // 80
            new TemplateFormatter("fictional %1 from the book %2"),                                  // 81
            new TemplateFormatter("fictional %1 from the movie %2"),                                 // 82
            new TemplateFormatter("fictional %1 from the TV program %2"),                            // 83
            new TemplateFormatter("fictional %1 that appeared in %2"),                               // 84
            new TemplateFormatter("fictional %1 that appeared with %2"),                             // 85
            new TemplateFormatter("fictional %1 that first appeared in %2"),                         // 86
            new TemplateFormatter("fictional %1 that last appeared in %2"),                          // 87
            new TemplateFormatter("fictional %1 created in %2"),                                     // 88

            new TemplateFormatter("the %1 of %2, %3"),                                           // 89
            new TemplateFormatter("a %1 %2"),                                                    // 90
            new TemplateFormatter("%1 in %2"),                                                   // 91
            new TemplateFormatter("former %1 empire"),                                           // 92
            new TemplateFormatter("US %1"),                                                      // 93
            new TemplateFormatter("%1 around %2"),                                               // 94
            new TemplateFormatter("%1 of the %2"),                                               // 95
            new TemplateFormatter("%1 of %2"),                                                   // 96
            new TemplateFormatter("%1 in the %2 of %3"),                                         // 97
            new TemplateFormatter("the capital of %1"),                                          // 98
            new TemplateFormatter("former %1 state"),                                            // 99

            new TemplateFormatter("%1 in %2, %3"),                                               // 100
            new TemplateFormatter("%1 off %2"),                                                  // 101
            new TemplateFormatter("%1, part of the %2"),                                         // 102

            new TemplateFormatter("%1 in region of %2"),                                         // 103
            new TemplateFormatter("currency code of %1"),                                        // 104
            new TemplateFormatter("2 letter country code of %1"),                                // 105
            new TemplateFormatter("3 letter country code of %1"),                                // 106
            new TemplateFormatter("US state code for %1"),                                       // 107
            new TemplateFormatter("airport code for %1"),                                        // 108
            new TemplateFormatter("chemical symbol for %1"),                                     // 109
            new TemplateFormatter("major airport in %1"),                                        // 110
            new TemplateFormatter("airline code of %1"),                                         // 111
            new TemplateFormatter("chemical element with atomic number %1"),                     // 112
            new TemplateFormatter("%1 in Roman numerals"),                                       // 113
            new TemplateFormatter("ordinal form of %1"),                                         // 114
            new TemplateFormatter("cardinal number equivalent to Roman: %1"),                    // 115
            new TemplateFormatter("cardinal number %1"),                                         // 116
            new TemplateFormatter("2 letter language code of %1"),                               // 117
            new TemplateFormatter("3 letter language code of %1"),                               // 118
            new TemplateFormatter("language with the 2 letter code of %1"),                      // 119
            new TemplateFormatter("language with the 3 letter code of %1")                       // 120
    };

}
