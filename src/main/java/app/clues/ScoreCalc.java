/*
 * Scores a pairing of a mode code and a kind code from one of two tables. The table is chosen by
 * whether LanguageCheck enables alternate scoring for the country id. A non-zero score gets one
 * extra point when code is 36, 37 or 94, so results range from 0 to 4.
 */
package app.clues;

import app.keyboard2.LanguageCheck;

public class ScoreCalc {
	public static int scoreFor(int mode, int kind, int code, int countryId) {
		int score;
		if (LanguageCheck.usesAltScoring(countryId)) {
			score = scoreAlt(mode, kind);
		}
		else {
			score = scoreDefault(mode, kind);
		}
		
		// The bonus applies only to a non-zero score, so 0 stays 0. For example, scoreDefault(104,
		// 1) is 2, and with code 36 the result is 3.
		if (score != 0) {
		    switch(code) {
		    case 36:
		    case 37:
		    case 94:
		    	++score;
		    	break;
		    default:
		    	break;
		    }
		}
		
		return score;
	}
	
	private static int scoreDefault(int mode, int kind) {
        int result = 0;

        // Kinds other than 1, 4, 10, 13 and 34 get 3 for the listed modes and 0 for any other
        // mode. Only those five kinds reach the finer table below.
        switch(kind) {
        case 1:
        case 4:
        case 10:
        case 13:
        case 34:
            break;
        default:
            switch(mode) {
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 128:
            case 131:
            case 133:
                return 3;
            default:
                return 0;
            }
        }

        switch(mode) {
        case 102:
        case 103:
        case 107:
            switch(kind) {
            case 4:
            case 1:
            case 10:
                result = 2;
                break;
            default:
                break;
            }
            break;
        case 104:
            switch(kind) {
            case 1:
                result = 2;
                break;
            default:
                break;
            }
            break;
        // Mode 105 traced: kind 10 gives 0, kind 1 gives 1, and kinds 4, 13 and 34 give 2.
        case 105:
            switch(kind) {
            case 10:
                break;
            case 1:
                result = 1;
                break;
            default:
                result = 2;
                break;
            }
            break;
        case 106:
        case 109:
            switch(kind) {
            case 4:
                break;
            default:
                result = 3;
                break;
            }
            break;
        case 108:
        case 111:
        case 131:
        // Mode 139 is absent from the first switch, so it scores only kinds 1 and 10, at 3; all
        // other kinds get 0.
        case 139:
            switch(kind) {
            case 10:
            case 1:
                result = 3;
                break;
            default:
                break;
            }
            break;
        case 110:
        case 133:
            switch(kind) {
            case 10:
            case 1:
                result = 2;
                break;
            case 13:
            case 34:
                result = 1;
                break;
            default:
                break;
            }
            break;
        case 112:
            switch(kind) {
            case 1:
                break;
            case 10:
                result = 1;
                break;
            default:
                result = 2;
                break;
            }
            break;
        case 113:
            switch(kind) {
            case 10:
            case 1:
                break;
            default:
                result = 2;
                break;
            }
            break;
        case 128:
            switch(kind) {
            case 1:
                break;
            case 10:
                result = 2;
                break;
            default:
                result = 3;
                break;
            }
            break;
        default:
            result = 0;
            break;
        }
        
        return result;
	}

	private static int scoreAlt(int mode, int kind) {
		int score = 0;

		// Kinds other than 6, 10, 21 and 47 get 3 for the listed modes and 0 otherwise. Only those
		// four kinds reach the finer table.
		switch(kind) {
		case 6:
		case 10:
		case 21:
		case 47:
			break;
		default:
			switch(mode) {
			case 105:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			// Mode 126 gives 3 to unlisted kinds, but the second switch has no case for it, so
			// kinds 6, 10, 21 and 47 score 0 there.
			case 126:
				return 3;
			default:
				return 0;
			}
		}
		
		switch(mode) {
		case 105:
		case 121:
			switch(kind) {
			case 10:
				score = 0;
				break;
			default:
				score = 3;
				break;
			}
			break;
		case 114:
			switch(kind) {
			case 47:
				break;
			default:
				score = 3;
				break;
			}
			break;
		case 115:
			switch(kind) {
			case 10:
			case 47:
				break;
			default:
				score = 3;
				break;
			}
			break;
		case 116:
			switch(kind) {
			case 47:
			case 21:
				break;
			default:
				score = 3;
				break;
			}
			break;	
		// Mode 117 traced: kind 6 gives 0, and kinds 10, 21 and 47 give 2.
		case 117:
			switch(kind) {
			case 6:
				score = 0;
				break;
			default:
				score = 2;
			}
			break;
		case 118:
			switch(kind) {
			case 6:
			case 47:
				break;
			default:
				score = 2;
				break;
			}
			break;
		case 119:
			switch(kind) {
			case 6:
			case 21:
				break;
			default:
				score = 2;
				break;
			}
			break;
		case 120:
			switch(kind) {
			case 21:
				break;
			default:
				score = 3;
			}
			break;
		// Among these four kinds, mode 122 scores only kind 6, at 2.
		case 122:
			switch(kind) {
			case 6:
				score = 2;
				break;
			default:
				break;
			}
			break;
		default:
			score = 0;
			break;
		}
		return score;
	}
}
