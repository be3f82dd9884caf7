"""Stand-in for the GPL API server, for running the GPL Live app here.

It serves the paths the app calls (settings, fixtures, match, table, team, news,
stats) at http://localhost:8765/ and computes every answer from
gpl_api_data.json (beside this file) on each request: scores, tables, forms and
statistics follow from the matches and their events, and dates are counted from
today using each match's and news item's day offset.

Usage: python3 gpl_api.py [port]
"""
import datetime
import json
import os
import sys
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "gpl_api_data.json")
DEFAULT_PORT = 8765
NOT_STARTED = ("TBD", "PP")
FORM_LENGTH = 5
PLAYER_GROUPS = ("keepers", "defenders", "midfielders", "attackers")
SETTINGS_DAYS = {"TH_DA": -3, "TW_DA": -2, "YESTERDAY": -1, "TODAY": 0,
                 "TOMORROW": 1, "TW_DT": 2, "TH_DT": 3}
DAY_NAMES = {-1: "Yesterday", 0: "Today", 1: "Tomorrow"}


class NotFound(Exception):
    """Answered as the error envelope with this message."""


class League:
    """The data file, read afresh for one request, and what follows from it."""

    def __init__(self):
        with open(DATA_FILE, encoding="utf-8") as f:
            data = json.load(f)
        self.today = datetime.date.today()
        self.teams = {str(t["id"]): t for t in data["teams"]}
        self.competitions = {c["id"]: c for c in data["competitions"]}
        self.matches = sorted(data["matches"], key=lambda m: (m["day"], m["time"]))
        self.categories = data["news_categories"]
        self.news = data["news"]

    # --- look-ups -----------------------------------------------------------
    def match(self, match_id):
        for m in self.matches:
            if str(m["id"]) == match_id:
                return m
        raise NotFound("Match not found")

    def team(self, team_id):
        if team_id not in self.teams:
            raise NotFound("Team not found")
        return self.teams[team_id]

    def team_matches(self, team_id, status=None):
        return [m for m in self.matches if team_id in (str(m["home"]), str(m["away"]))
                and (status is None or m["status"] == status)]

    def date(self, day_offset):
        return (self.today + datetime.timedelta(days=day_offset)).isoformat()

    # --- what follows from a match's events ---------------------------------
    @staticmethod
    def scored_for_home(m, event):
        """True if a GOAL event counts for the home side (an own goal counts for the other side)."""
        return (event["team"] == m["home"]) != (event["goal_type"] == "OG")

    def goals(self, m):
        if m["status"] in NOT_STARTED:
            return None, None
        home = sum(1 for e in m["events"] if e["event"] == "GOAL" and self.scored_for_home(m, e))
        away = sum(1 for e in m["events"] if e["event"] == "GOAL" and not self.scored_for_home(m, e))
        return home, away

    def result_for(self, m, team_id):
        mine, theirs = self.goals(m)
        if str(m["away"]) == team_id:
            mine, theirs = theirs, mine
        return "W" if mine > theirs else "L" if mine < theirs else "D"

    @staticmethod
    def ongoing_time(m):
        if m["status"] in ("ONGOING", "HT") and m.get("minute") is not None:
            return str(m["minute"])
        return None

    # --- JSON shapes ----------------------------------------------------------
    def brief(self, m):
        home, away = self.teams[str(m["home"])], self.teams[str(m["away"])]
        home_goals, away_goals = self.goals(m)
        return {"match_id": str(m["id"]), "status": m["status"],
                "home_team": home["name"], "away_team": away["name"],
                "home_team_id": str(home["id"]), "away_team_id": str(away["id"]),
                "home_team_logo": home["logo"], "away_team_logo": away["logo"],
                "home_goals": home_goals, "away_goals": away_goals}

    def fixture(self, m):
        competition = self.competitions[m["competition"]]
        return {**self.brief(m), "competition_id": str(competition["id"]),
                "competition_name": competition["name"], "competition_logo": competition["logo"],
                "country": competition["country"], "time": m["time"],
                "ongoing_time": self.ongoing_time(m)}

    def form_entry(self, m, team_id):
        return {**self.brief(m), "match_result": self.result_for(m, team_id),
                "match_date": self.date(m["day"]), "match_time": m["time"]}

    def form(self, team_id, before=None):
        """The team's last finished matches (before the given match), oldest first."""
        played = self.team_matches(team_id, "FT")
        if before is not None:
            played = [m for m in played if (m["day"], m["time"]) < (before["day"], before["time"])]
        return [self.form_entry(m, team_id) for m in played[-FORM_LENGTH:]]


# --- the paths ------------------------------------------------------------------
def settings(league):
    dates = {}
    for key, offset in SETTINGS_DAYS.items():
        day = league.today + datetime.timedelta(days=offset)
        dates[key] = {"date": day.isoformat(), "name": DAY_NAMES.get(offset, day.strftime("%a %d %b"))}
    categories = [{"id": str(c["id"]), "name": c["name"]} for c in league.categories]
    return {"dates": dates, "news_categories": categories}


def fixtures(league, date):
    try:
        valid = datetime.datetime.strptime(date, "%Y-%m-%d").date().isoformat() == date
    except ValueError:
        valid = False
    if not valid:
        raise NotFound("Invalid date")
    day = [m for m in league.matches if league.date(m["day"]) == date]
    day.sort(key=lambda m: (m["competition"], m["time"]))
    return [league.fixture(m) for m in day]


def match_summary(league, match_id):
    m = league.match(match_id)
    home_goals, away_goals = league.goals(m)
    return {"match_summary": {"status": m["status"], "ongoing_time": league.ongoing_time(m),
                              "home_goals": home_goals, "away_goals": away_goals}}


def match_facts(league, match_id):
    m = league.match(match_id)
    facts = {"match_date": league.date(m["day"]), "match_time": m["time"],
             "tournament_name": league.competitions[m["competition"]]["name"],
             "round": m.get("round") or "", "stadium_name": m["stadium"],
             "referee_name": m["referee"]}
    form = {"home_team": league.form(str(m["home"]), before=m),
            "away_team": league.form(str(m["away"]), before=m)}
    timeline = [{"team_id": str(e["team"]), "player_name": e["player"], "time": f"{e['minute']}'",
                 "event": e["event"], "goal_type": e["goal_type"]}
                for e in sorted(m["events"], key=lambda e: e["minute"])]
    return {"match_facts": facts, "team_form": form, "timeline": timeline}


def table(league):
    rows = {tid: {"team_id": tid, "team_name": t["name"], "team_logo": t["logo"],
                  "matches_played": 0, "wins": 0, "draws": 0, "losses": 0,
                  "goals_for": 0, "goals_against": 0}
            for tid, t in league.teams.items()}
    for m in league.matches:
        if m["status"] != "FT":
            continue
        home_goals, away_goals = league.goals(m)
        for team_id, scored, conceded in ((str(m["home"]), home_goals, away_goals),
                                          (str(m["away"]), away_goals, home_goals)):
            row = rows[team_id]
            row["matches_played"] += 1
            row["goals_for"] += scored
            row["goals_against"] += conceded
            row["wins" if scored > conceded else "losses" if scored < conceded else "draws"] += 1
    for row in rows.values():
        row["goal_difference"] = row["goals_for"] - row["goals_against"]
        row["points"] = 3 * row["wins"] + row["draws"]
    return sorted(rows.values(), key=lambda r: (-r["points"], -r["goal_difference"],
                                                -r["goals_for"], r["team_name"]))


def team_overview(league, team_id):
    team = league.team(team_id)
    upcoming = league.team_matches(team_id, "TBD")
    next_match = {}
    if upcoming:
        m = upcoming[0]
        next_match = {**league.brief(m), "match_date": league.date(m["day"]), "time": m["time"]}
    form = []
    for entry in league.form(team_id):
        opponent = "away" if entry["home_team_id"] == team_id else "home"
        form.append({**entry, "opponent": entry[opponent + "_team"],
                     "opponent_logo": entry[opponent + "_team_logo"]})
    return {"next_match": next_match, "team_form": form, "stadium": team["stadium"]}


def team_matches(league, team_id):
    league.team(team_id)
    return [{**league.fixture(m), "match_date": league.date(m["day"])}
            for m in league.team_matches(team_id)]


def team_players(league, team_id):
    players = sorted(league.team(team_id)["players"], key=lambda p: p["number"])
    return {group: [{"name": p["name"], "player_number": str(p["number"]),
                     "field_position": p["field_position"], "player_age": str(p["age"]),
                     "country_code": p["country_code"], "country_name": p["country_name"]}
                    for p in players if p["group"] == group]
            for group in PLAYER_GROUPS}


def news(league, category_id):
    category = next((c for c in league.categories if str(c["id"]) == category_id), None)
    if category is None:
        raise NotFound("News category not found")
    items = sorted((n for n in league.news if n["category"] == category["id"]),
                   key=lambda n: -n["day"])
    return [{"title": n["title"], "sub_title": n["sub_title"], "date": league.date(n["day"]),
             "content": n["content"], "img_url": n["img_url"],
             "category_id": str(category["id"]), "category": category["name"]} for n in items]


def stats(league):
    scorers = Counter()
    goals = {"home": 0, "away": 0, "PEN": 0, "OG": 0}
    for m in league.matches:
        for e in m["events"]:
            if e["event"] != "GOAL":
                continue
            goals["home" if league.scored_for_home(m, e) else "away"] += 1
            if e["goal_type"] in ("PEN", "OG"):
                goals[e["goal_type"]] += 1
            if e["goal_type"] != "OG":
                scorers[(e["player"], str(e["team"]))] += 1
    top = sorted(scorers.items(), key=lambda item: (-item[1], item[0][0]))
    top_scorers = [{"player_name": player, "team_name": league.teams[team_id]["name"],
                    "team_logo": league.teams[team_id]["logo"], "goals_scored": count}
                   for (player, team_id), count in top]
    results = Counter(league.result_for(m, str(m["home"]))
                      for m in league.matches if m["status"] == "FT")
    return {"top_scorers": top_scorers,
            "league_goals": {"goals": {"home_goals": goals["home"], "away_goals": goals["away"],
                                       "total_goals": goals["home"] + goals["away"]},
                             "types": {"penalty_goals": goals["PEN"], "own_goals": goals["OG"]}},
            "match_stats": {"team": {"home_wins": results["W"], "away_wins": results["L"],
                                     "draws": results["D"]}}}


ROUTES = {"settings": settings, "table": table, "stats": stats}
ROUTES_WITH_ID = {"fixtures": fixtures, "match/summary": match_summary,
                  "match/facts": match_facts, "team/overview": team_overview,
                  "team/matches": team_matches, "team/players": team_players, "news": news}


def answer(path):
    """The JSON envelope for a request path."""
    parts = [unquote(p) for p in urlsplit(path).path.strip("/").split("/")]
    try:
        league = League()
        if "/".join(parts) in ROUTES:
            result = ROUTES["/".join(parts)](league)
        elif len(parts) > 1 and "/".join(parts[:-1]) in ROUTES_WITH_ID:
            result = ROUTES_WITH_ID["/".join(parts[:-1])](league, parts[-1])
        else:
            raise NotFound("Unknown path: " + urlsplit(path).path)
    except NotFound as e:
        return {"error": True, "message": str(e)}
    return {"error": False, "result": result}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = json.dumps(answer(self.path), ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length") or 0))  # app_version_code=<n>, unused
        self.do_GET()

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else DEFAULT_PORT
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"GPL API stub listening on http://localhost:{port}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
